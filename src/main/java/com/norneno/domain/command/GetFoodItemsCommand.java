/*
 * Loads the branch menu for the current branch and district, sending the inherited timestamp. Only
 * fresh responses are post-processed, and this happens in place: categories and foods receive
 * their list positions as indices, food image URLs are normalized, foods are linked to labels by
 * label id, and delivery info and regional settings are written to the database.
 */
package com.norneno.domain.command;

import android.content.Context;
import android.util.SparseArray;

import com.annimon.stream.Stream;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.Label;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.domain.exception.EmptyFoodException;
import com.norneno.domain.managers.ImageUrlManager;
import com.norneno.domain.utility.ImageUrlUtils;

import java.util.List;

public class GetFoodItemsCommand extends AbsCommand<FoodItemsResponse> {

    public GetFoodItemsCommand(final Context context) {
        super(FoodItemsResponse.class, context);
    }

    @Override
    public FoodItemsResponse loadDataFromNetwork() throws Exception {
        final FoodItemsResponse foodItemsResponse = getService().getBranchData(timestamp, getBranchId(), getDistrictId());

        // Error responses and cache-flagged responses are returned untouched. For them, no
        // indexing, URL rewriting or database save happens.
        if (!foodItemsResponse.isError() && !foodItemsResponse.isCache()) {
            processFoodResponse(foodItemsResponse);
        }

        return foodItemsResponse;
    }

    @Override
    public String getCacheKey() {
        // The key combines branch and district. For example, branch 5 and district 2 give
        // "getBranchData5district=2".
        return "getBranchData" + getBranchId() + "district=" + getDistrictId();
    }

    private void processFoodResponse(final FoodItemsResponse foodItemsResponse) {

        if (foodItemsResponse.getCategories() != null) {
            List<CategoryFood> categoryFoods = foodItemsResponse.getCategories();
            for (int i = 0; i < categoryFoods.size(); i++) {
                categoryFoods.get(i).setIndex(i);
            }
        }

        // A fresh response without items fails the request here. Categories have already been
        // indexed by then, but nothing is saved to the database.
        if (foodItemsResponse.getItems() == null) {
            throw new EmptyFoodException();
        }

        final List<Food> foodItems = foodItemsResponse.getItems();
        final String baseFoodsUrl = ImageUrlManager.getFullFoodImgUrl(context);

        for (int i = 0; i < foodItems.size(); i++) {
            final Food foodItem = foodItems.get(i);
            foodItem.setIndex(i);

            // Unlike the feedback and sales commands, there is no empty-base check before
            // normalizing.
            final String normalUrl = ImageUrlUtils.normalizeUrl(baseFoodsUrl, foodItem.getImage());
            foodItem.setImage(normalUrl);
        }

        if (foodItemsResponse.getLabels() != null) {
            // Labels are keyed by id. If two labels share an id, the later one wins. A food whose
            // label id matches no label gets null from SparseArray.get.
            SparseArray<Label> listLabels = new SparseArray<>();
            Stream.of(foodItemsResponse.getLabels()).forEach(item -> listLabels.put(item.getId(), item));
            Stream.of(foodItems).forEach(foodItem -> foodItem.setLabel(listLabels.get(foodItem.getLabelId())));
        }

        // Runs only after items were processed, so a response without items never reaches these
        // saves.
        DataBaseHelper.getInstance(context).getSettingsDao().saveDeliveryInfo(foodItemsResponse.getDeliveryInfo());
        DataBaseHelper.getInstance(context).getSettingsDao().saveRegionalSettings(foodItemsResponse.getRegionalSettings());
    }
}
