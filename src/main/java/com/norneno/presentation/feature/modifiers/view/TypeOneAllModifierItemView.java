/*
 * Checkbox row for a modifier: each tap reports the box's new state, where checked sends
 * onPlusClick and unchecked sends onMinusClick. When the row is populated, the box is checked
 * whenever the modifier's count is not zero.
 */
package com.norneno.presentation.feature.modifiers.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.norneno.R;

public class TypeOneAllModifierItemView extends AbsModifierView {
    private CheckBox addCheckBox;

    public TypeOneAllModifierItemView(Context context) {
        super(context);
    }

    public TypeOneAllModifierItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeOneAllModifierItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TypeOneAllModifierItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void findViews() {
        addCheckBox = (CheckBox) findViewById(R.id.checkbox_choose_modifier);
        // A CheckBox toggles itself before its click listener fires, so isChecked() here is the
        // state after the tap.
        addCheckBox.setOnClickListener(v -> notifyListener(addCheckBox.isChecked()));
    }

    private void notifyListener(boolean isChecked) {
        // Checked means the user just added the modifier and unchecked means they removed it.
        if (isChecked) {
            listenerOptional.ifPresent(value -> value.onPlusClick(categoryModifiers, modifier, notifyListenerOptional.get()));
        } else {
            listenerOptional.ifPresent(value -> value.onMinusClick(modifier, notifyListenerOptional.get()));
        }
    }

    @Override
    protected void updateField() {
        int count = modifier.getCount();
        // setChecked does not fire the OnClickListener, so syncing from the count does not send
        // another plus or minus.
        if (count != 0) {
            addCheckBox.setChecked(true);
        } else {
            addCheckBox.setChecked(false);
        }
    }
}
