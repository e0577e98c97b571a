/*
 * Hosts a FoodMenuFragment for the CategoryFood passed in the intent, and finishes at once when
 * none is given.
 */
package com.norneno.presentation.feature.menu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norneno.R;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.feature.menu.fragment.FoodMenuFragment;

public class FoodsMenuActivity extends NorneNoBaseActivity {

    private static final String KEY_CATEGORY = "KEY_CATEGORY";

    public static void startActivityForResult(Activity context, CategoryFood category, int requestCode) {
        final Intent intent = new Intent(context, FoodsMenuActivity.class);
        intent.putExtra(KEY_CATEGORY, category);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);

        final CategoryFood category = (CategoryFood) getIntent().getSerializableExtra(KEY_CATEGORY);
        if (category == null) {
            finish();
        } else {
            addFoodMenuFragment(category);
        }
    }

    private void addFoodMenuFragment(final CategoryFood category) {
        // After recreation the fragment manager may already hold the fragment under this tag, so
        // it is reused and no second one is added.
        FoodMenuFragment fragment = (FoodMenuFragment) getFragmentManager().findFragmentByTag(FoodMenuFragment.TAG);
        if (fragment == null) {
            fragment = FoodMenuFragment.getInstance();
            // Called only on a fragment created here; a reused fragment is not given the category
            // again.
            fragment.setFoods(category);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_layout, fragment, FoodMenuFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }
}
