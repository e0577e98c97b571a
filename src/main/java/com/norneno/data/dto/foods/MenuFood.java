package com.norneno.data.dto.foods;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The menu as shown: top-level categories, with subcategories when existsParentCategories.
 */
@Getter
@AllArgsConstructor
public class MenuFood implements Serializable {

    private final List<CategoryFood> categories;
    private final boolean existsParentCategories;
}
