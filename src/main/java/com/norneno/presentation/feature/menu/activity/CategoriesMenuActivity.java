package com.norneno.presentation.feature.menu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norneno.R;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.base.fragment.BaseMenuFragment;
import com.norneno.presentation.feature.menu.fragment.CategoriesMenuFragment;

public class CategoriesMenuActivity extends NorneNoBaseActivity {

    private static final String KEY_CATEGORY = "KEY_CATEGORY";

    public static void startActivityForResult(Activity context, CategoryFood category, int requestCode) {
        final Intent intent = new Intent(context, CategoriesMenuActivity.class);
        intent.putExtra(KEY_CATEGORY, category);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);

        // A missing category ends the activity without showing anything, and the caller gets the
        // default RESULT_CANCELED.
        final CategoryFood category = (CategoryFood) getIntent().getSerializableExtra(KEY_CATEGORY);
        if (category == null) {
            finish();
        } else {
            addCategoriesMenu(category);
        }
    }

    private void addCategoriesMenu(final CategoryFood category) {
        // After recreation the fragment manager may already hold the fragment under this tag, so
        // it is reused instead of a second one being added. The parent category is set only on a
        // fragment created here; the listener on a reused one too.
        CategoriesMenuFragment fragment = (CategoriesMenuFragment) getFragmentManager().findFragmentByTag(CategoriesMenuFragment.TAG);
        if (fragment == null) {
            fragment = CategoriesMenuFragment.getInstance();
            fragment.setParentCategory(category);
            // The commit still runs after state has been saved. In that case the transaction may
            // not survive a restore.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_layout, fragment, CategoriesMenuFragment.TAG)
                    .commitAllowingStateLoss();
        }
        fragment.setListener(new BaseMenuFragment.Listener() {
            @Override
            public void onGoToBasket() {
                // RESULT_OK tells the caller that the user chose to go to the basket.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
