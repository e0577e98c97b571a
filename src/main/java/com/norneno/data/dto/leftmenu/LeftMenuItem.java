package com.norneno.data.dto.leftmenu;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A drawer row; the HEADER row carries the district name and no icon (0).
 */
@Getter
@AllArgsConstructor
public class LeftMenuItem {

    private final TYPE_ITEM type;
    private final String name;
    private final int iconResId;
}
