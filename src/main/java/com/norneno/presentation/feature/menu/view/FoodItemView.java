/*
 * A menu row that shows one Food and turns taps into Listener callbacks. After inflation it looks
 * up its child views and attaches click handlers once. Each populate call stores the food and
 * listener, then redraws name, description, price, counter, weight selector, label, image and
 * modifier text from the food's chosen parameter. The handlers read the stored child when tapped,
 * so populate has to run before any tap; the image handler uses child without going through the
 * listener.
 */
package com.norneno.presentation.feature.menu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.analytics.eventprovider.FoodItemEvents;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.domain.managers.ModifiersManager;
import com.norneno.presentation.base.view.CostTextView;
import com.norneno.presentation.base.view.WebImageView;
import com.norneno.presentation.feature.menu.dialog.FoodPictureDialog;

public class FoodItemView extends LinearLayout {

    private TextView nameTextView;
    private TextView descriptionTextView;
    private WebImageView imageView;
    private TextView countTextView;
    private CostTextView priceTextView;
    private TextView weightTextView;
    private View addButton;
    private View minusView;
    private View plusView;
    private LinearLayout addingFoodGroup;
    /**
     * Starts empty, so taps before populate reach no listener; populate wraps the argument with
     * ofNullable, so a null listener is accepted and taps are then ignored.
     */
    private Optional<Listener> listenerOptional = Optional.empty();
    private TextView labelTextView;
    private Food child;
    private TextView modifiersTextView;
    private View inBasketButton;
    /**
     * Kept in a field instead of being attached at once, because updateWeightField attaches it
     * only when the food has several parameters and checkAddingInBasket removes it otherwise.
     */
    private OnClickListener weightTextClickListener;

    /**
     * Used only to count the modifiers chosen for the current parameter when building the
     * modifiers text.
     */
    private ModifiersManager modifiersManager = new ModifiersManager();
    /**
     * Stays 0 in the layout editor, where the dimension lookup is skipped.
     */
    private int paddingWeight;

    public interface Listener {
        void onPlusClick(Food food);

        void onMinusClick(Food food);

        void onClickShowingParameters(Food food);

        void onClickShowingModifiers(Food food);
    }

    public FoodItemView(Context context) {
        super(context);
    }

    public FoodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FoodItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The resource lookup is skipped in edit mode so the layout preview can still render.
        if (!isInEditMode()) {
            paddingWeight = getResources().getDimensionPixelSize(R.dimen.weight_text_padding);
        }
        nameTextView = (TextView) findViewById(R.id.food_item_menu_name);
        descriptionTextView = (TextView) findViewById(R.id.food_item_menu_description);
        imageView = (WebImageView) findViewById(R.id.food_item_menu_image);
        countTextView = (TextView) findViewById(R.id.counter_count);
        priceTextView = (CostTextView) findViewById(R.id.food_item_menu_price);
        weightTextView = (TextView) findViewById(R.id.food_item_menu_weight);
        labelTextView = (TextView) findViewById(R.id.food_item_menu_label);
        plusView = findViewById(R.id.counter_plus);
        addButton = findViewById(R.id.food_item_add);
        minusView = findViewById(R.id.counter_minus);
        modifiersTextView = (TextView) findViewById(R.id.food_item_menu_modifiers);
        inBasketButton = findViewById(R.id.food_in_basket);
        addingFoodGroup = (LinearLayout) findViewById(R.id.adding_food_group);

        // Must come after every findViewById above, because setListeners dereferences these fields
        // immediately.
        setListeners();
    }

    private void setListeners() {
        imageView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(child.getImage())) {
                FoodItemEvents.showFullFoodImage(getContext());
                FoodPictureDialog dialog = new FoodPictureDialog(v.getContext(), child.getImage());
                dialog.show();
            }

        });
        // The add button, plus button and in-basket button all report onPlusClick; only the minus
        // button reports onMinusClick.
        addButton.setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener.onPlusClick(child)));
        plusView.setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener.onPlusClick(child)));
        minusView.setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener.onMinusClick(child)));
        inBasketButton.setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener.onPlusClick(child)));
        weightTextClickListener = v -> listenerOptional.ifPresent(listener -> listener.onClickShowingParameters(child));
        modifiersTextView.setOnClickListener(v -> listenerOptional.ifPresent(listener -> listener.onClickShowingModifiers(child)));
    }

    /**
     * The view is reused for different foods, so child and the listener are replaced first; every
     * update method below reads child.
     */
    public void populate(Food child, Listener listener) {
        this.child = child;
        listenerOptional = Optional.ofNullable(listener);

        descriptionTextView.setText(child.getDescription());
        nameTextView.setText(child.getName());

        // The price shown is the chosen parameter's cost, not a food-level price.
        priceTextView.setCost(child.getChosenParameter().getCost());
        updateCounterField();
        updateWeightField();
        updateLabelField();
        updateImage();
        updateModifierField();

    }

    /**
     * With a count of 0 only the add button is shown. Otherwise the button is hidden and the
     * counter shows the number, for example 3 gives "3".
     */
    private void updateCounterField() {
        int count = child.getChosenParameter().getCount();
        if (count == 0) {
            addButton.setVisibility(VISIBLE);
        } else {
            addButton.setVisibility(GONE);
            countTextView.setText(String.valueOf(count));
        }
    }

    private void updateWeightField() {
        // With more than one parameter, the weight text is styled as a dropdown with a down arrow,
        // equal padding on all sides, and the click listener that asks to show parameters. A
        // single-parameter food goes through checkAddingInBasket instead.
        if (child.getParameters().size() > 1) {
            inBasketButton.setVisibility(GONE);
            addingFoodGroup.setVisibility(VISIBLE);
            weightTextView.setOnClickListener(weightTextClickListener);
            weightTextView.setBackgroundResource(R.drawable.bg_gray_dropdown);
            weightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
            weightTextView.setPadding(paddingWeight, paddingWeight, paddingWeight, paddingWeight);
        } else {
            checkAddingInBasket(child.getChosenParameter());
        }
        // Runs after either branch, so the text always matches the chosen parameter.
        weightTextView.setText(child.getChosenParameter().getDescription());
    }

    private void checkAddingInBasket(FoodParameter parameter) {
        // A free parameter that has modifiers hides the counter group and shows the in-basket
        // button. This branch leaves the weight text's styling and listener as they were. Any
        // other parameter gets plain weight text: no listener, transparent background, no arrow
        // and no left padding.
        if (parameter.getCost() == 0 && parameter.isHaveModifiers()) {
            addingFoodGroup.setVisibility(GONE);
            inBasketButton.setVisibility(VISIBLE);
        } else {
            weightTextView.setOnClickListener(null);
            weightTextView.setBackgroundColor(Color.TRANSPARENT);
            weightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            weightTextView.setPadding(0, paddingWeight, paddingWeight, paddingWeight);
            inBasketButton.setVisibility(GONE);
            addingFoodGroup.setVisibility(VISIBLE);
        }
    }

    private void updateLabelField() {
        // The label background keeps its shape and is tinted by multiplying it with the label's
        // background color.
        if (child.isHaveLabel()) {
            labelTextView.setVisibility(VISIBLE);
            labelTextView.setText(child.getLabel().getName());
            labelTextView.setTextColor(child.getLabel().getTextColor());
            PorterDuffColorFilter filter = new PorterDuffColorFilter(child.getLabel().getBgColor(), PorterDuff.Mode.MULTIPLY);
            labelTextView.getBackground().setColorFilter(filter);
        } else {
            labelTextView.setVisibility(View.GONE);
        }
    }

    private void updateImage() {
        // An empty or null image path passes a null URL to WebImageView.
        if (TextUtils.isEmpty(child.getImage())) {
            imageView.setImageUrl(null, false);
        } else {
            imageView.setImageUrl(child.getImage(), ImageView.ScaleType.CENTER_CROP, false);
        }
    }

    private void updateModifierField() {
        if (!child.isHaveModifier()) {
            modifiersTextView.setVisibility(GONE);
        } else {
            modifiersTextView.setVisibility(VISIBLE);
            int count = modifiersManager.getModifiersCount(child.getChosenParameter());
            // The plain heading is used when no modifiers are chosen or the item is not in the
            // basket. Otherwise the count is formatted into menu_modifiers_count, for example 2
            // chosen modifiers on an item with count 1.
            if (count == 0 || child.getChosenParameter().getCount() == 0) {
                setModifierText(getContext().getString(R.string.menu_modifiers));
            } else {
                setModifierText(String.format(getContext().getString(R.string.menu_modifiers_count), count));
            }
        }
    }

    /**
     * Both string resources passed here are parsed as HTML, so any markup in them is rendered.
     */
    private void setModifierText(String text) {
        // Html.fromHtml(String, int) exists only from API 24. FROM_HTML_MODE_LEGACY matches
        // the older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            modifiersTextView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            modifiersTextView.setText(Html.fromHtml(text));
        }
    }
}
