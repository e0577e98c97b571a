/*
 * Gson maps the get_branch_data JSON onto these fields. A key the answer leaves out stays null, so
 * every field here is null when the envelope's cache flag says the stored copy still holds.
 */
package com.norneno.data.ws.response;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.delivery.DeliveryInfo;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.Label;
import com.norneno.data.dto.settings.RegionalSettings;

import java.util.List;

import lombok.Getter;

/**
 * Answer to get_branch_data: the branch's menu (categories, foods, labels and modifier groups),
 * its delivery terms and its regional settings.
 */
@Getter
public class FoodItemsResponse extends BaseResponse {

    /**
     * All categories arrive in one flat list, beside the foods, rather than nested in one another.
     */
    @SerializedName("categories")
    private List<CategoryFood> categories;
    @SerializedName("items")
    private List<Food> items;
    /**
     * Labels come as their own list and are matched to foods by id.
     */
    @SerializedName("labels")
    private List<Label> labels;
    @SerializedName("modifiers")
    private List<CategoryModifiers> modifiers;
    @SerializedName("delivery_info")
    private DeliveryInfo deliveryInfo;
    @SerializedName("regional_settings")
    private RegionalSettings regionalSettings;
}
