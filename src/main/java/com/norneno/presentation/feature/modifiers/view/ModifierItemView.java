/*
 * Counter-style modifier row: while the count is 0 an add button is visible, and otherwise the
 * button is hidden and the count is shown next to plus and minus controls. The add button and plus
 * both report onPlusClick and minus reports onMinusClick. The count on screen changes only when
 * the row is populated again.
 */
package com.norneno.presentation.feature.modifiers.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norneno.R;

public class ModifierItemView extends AbsModifierView {

    private TextView countTextView;
    private View addButton;

    public ModifierItemView(Context context) {
        super(context);
    }

    public ModifierItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModifierItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ModifierItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void findViews() {
        countTextView = (TextView) findViewById(R.id.counter_count);
        addButton = findViewById(R.id.modifier_item_add);
        // The add button and the counter plus share one path, so the first add and later
        // increments look the same to the listener.
        addButton.setOnClickListener(v -> notifyPlusClick());
        findViewById(R.id.counter_plus).setOnClickListener(v -> notifyPlusClick());
        findViewById(R.id.counter_minus).setOnClickListener(v -> notifyMinusClick());
    }

    private void notifyPlusClick() {
        // The count is not changed here; the listener gets the category, modifier and notifier and
        // decides, for example, whether another unit is allowed.
        listenerOptional.ifPresent(value -> value.onPlusClick(categoryModifiers, modifier, notifyListenerOptional.get()));
    }

    private void notifyMinusClick() {
        listenerOptional.ifPresent(value -> value.onMinusClick(modifier, notifyListenerOptional.get()));
    }

    @Override
    protected void updateField() {
        // A count of 0 shows the add button and leaves the count text as it was. Any other count
        // hides the button and writes the number, so 3 shows "3".
        int count = modifier.getCount();
        if (count == 0) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
            countTextView.setText(String.valueOf(count));
        }
    }
}
