/*
 * Lets the user adjust the modifiers of one Food passed in the launching intent, then either puts
 * the food into the shared basket or removes it, and returns the result to the launching fragment.
 * onCreate closes at once without a food; otherwise it takes the basket from the Globals
 * application and lists the categories of the food's chosen parameter. Plus and minus clicks on
 * rows come back through ModifiersListener, which refuses changes while the delivery manager
 * reports the shop as not working outside pre-order mode. Every exit goes through finish(boolean):
 * the required-modifier check and the count check must both pass before RESULT_OK.
 */
package com.norneno.presentation.feature.modifiers.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.norneno.R;
import com.norneno.analytics.eventprovider.FoodItemEvents;
import com.norneno.data.SettingsPrefs;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.domain.managers.ModifiersManager;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.base.primary.PrimaryUtils;
import com.norneno.presentation.feature.modifiers.adapter.CategoryModifiersAdapter;
import com.norneno.presentation.feature.modifiers.view.AbsModifierView;
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView;

import java.util.List;

public class ModifiersActivity extends NorneNoBaseActivity {

    /**
     * The food travels as a Serializable extra, and onCreate reads it back under the same key.
     */
    public static void startActivity(final Fragment fragment, final Food food, final int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ModifiersActivity.class);
        intent.putExtra(EXTRA_FOOD, food);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static final String EXTRA_FOOD = "EXTRA_FOOD";

    private Food food;

    /**
     * Holds the modifier rules: the required and count checks on exit and the add and remove
     * actions on clicks.
     */
    private ModifiersManager modifiersManager = new ModifiersManager();

    private DeliveryManager deliveryManager = new DeliveryManager();

    private Basket basket;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_choose_modifiers);
        food = (Food) getIntent().getSerializableExtra(EXTRA_FOOD);
        if (food == null) {
            finish();
        } else {
            // The basket is shared through the application object, so the cast expects the
            // application to be Globals.
            basket = ((Globals) getApplication()).getBasket();
            initView();
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.choose_modifiers_toolbar);
        PrimaryUtils.makePrimaryToolBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = (NorneNoRecyclerView) findViewById(R.id.choose_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        List<CategoryModifiers> categories = food.getChosenParameter().getCategoryModifiers();
        CategoryModifiersAdapter adapter = new CategoryModifiersAdapter(categories, new ModifiersListener());
        recyclerView.setAdapter(adapter);
        View applyButton = findViewById(R.id.apply_modifiers_button);
        // The apply button uses the unforced path: if a check fails, a toast is shown and the
        // screen stays open.
        applyButton.setOnClickListener(v -> finish(false));
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar arrow both use the forced path, so an invalid choice still closes
        // the screen, as a cancel.
        finish(true);
    }

    /**
     * Example: the user presses back without picking a required modifier. The required check
     * fails, a toast names the food, and finishWithCancelled returns RESULT_CANCELED. The same
     * state reached from the apply button shows only the toast.
     */
    public void finish(boolean isForced) {
        if (modifiersManager.validateRequiredModifiers(food)) {
            checkCountAndFinish(isForced);
        } else {
            showMessage(String.format(getString(R.string.error_no_choose_required_modifiers), food.getName()));
            if (isForced) {
                finishWithCancelled();
            }
        }
    }

    private void checkCountAndFinish(boolean isForced) {
        String message = modifiersManager.checkCountRequiresModifiers(this, food);
        // TextUtils.isEmpty treats both null and an empty string as no error, so either value
        // counts as passing.
        if (TextUtils.isEmpty(message)) {
            finishWithOk();
        } else {
            showMessage(message);
            if (isForced) {
                finishWithCancelled();
            }
        }
    }

    @Override
    public void finishWithOk() {
        // The edited food goes into the basket before RESULT_OK is set and the screen closes.
        basket.addFoodItem(food);
        setResult(RESULT_OK);
        super.finish();
    }

    public void finishWithCancelled() {
        // A cancelled exit takes the food back out of the basket and reports RESULT_CANCELED.
        basket.removeItem(food);
        setResult(RESULT_CANCELED);
        super.finish();
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private class ModifiersListener implements AbsModifierView.Listener {
        @Override
        public void onPlusClick(CategoryModifiers categoryModifiers,
                                Modifier modifier,
                                AbsModifierView.NotifyListener notifyListener) {
            // Если наступило время автооткрытия/автозакрытия, то не даём добавить модификаторы
            if (deliveryManager.checkInNotWork(ModifiersActivity.this)
                    && !SettingsPrefs.isPreOrderMode(ModifiersActivity.this)) {
                showMessage(getString(R.string.error_shop_closed));
            } else {
                // A nonzero return is a string resource explaining why the modifier was not added;
                // zero means it was added, and only then is the add event logged.
                int resId = modifiersManager.addModifier(categoryModifiers, modifier, notifyListener);
                if (resId != 0) {
                    showMessage(getString(resId));
                } else {
                    FoodItemEvents.addModifiers(ModifiersActivity.this);
                }
            }
        }

        @Override
        public void onMinusClick(Modifier modifier, AbsModifierView.NotifyListener notifyListener) {
            // Если наступило время автооткрытия/автозакрытия, то не даём удалить модификаторы
            if (deliveryManager.checkInNotWork(ModifiersActivity.this)
                    && !SettingsPrefs.isPreOrderMode(ModifiersActivity.this)) {
                showMessage(getString(R.string.error_shop_closed));
            } else if (modifier.getCount() != 0) {
                FoodItemEvents.removeModifiers(ModifiersActivity.this);
                modifiersManager.removeModifier(modifier, notifyListener);
            }
        }
    }
}
