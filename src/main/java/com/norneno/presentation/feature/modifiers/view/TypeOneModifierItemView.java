/*
 * Single-choice modifier row with a radio button. Tapping the radio button reports its state after
 * the tap, and tapping the name while it is selected unchecks it and reports onMinusClick. When
 * the row is populated, the button is checked whenever the count is not zero.
 */
package com.norneno.presentation.feature.modifiers.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.norneno.R;

public class TypeOneModifierItemView extends AbsModifierView {
    private RadioButton addRadioButton;
    public TypeOneModifierItemView(Context context) {
        super(context);
    }

    public TypeOneModifierItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeOneModifierItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TypeOneModifierItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void findViews() {
        addRadioButton = (RadioButton) findViewById(R.id.radiobutton_choose_modifier);
        // Tapping the name of a selected modifier deselects it
        nameTextView.setOnClickListener(v -> {
            if (addRadioButton.isChecked()){
                // The button is unchecked first so the view matches before the listener runs and
                // asks for a redraw.
                addRadioButton.setChecked(false);
                listenerOptional.ifPresent(value -> value.onMinusClick(modifier, notifyListenerOptional.get()));
            }
        });
        // A RadioButton does not uncheck itself when tapped, so isChecked() is true after every
        // tap here. A tap on an already selected button therefore sends onPlusClick again.
        addRadioButton.setOnClickListener(v -> notifyListener(addRadioButton.isChecked()));
    }

    private void notifyListener(boolean isChecked) {
        // The false branch cannot come from the radio button's own tap; only a state changed in
        // other code could reach it.
        if (isChecked) {
            listenerOptional.ifPresent(value -> value.onPlusClick(categoryModifiers, modifier, notifyListenerOptional.get()));
        } else {
            listenerOptional.ifPresent(value -> value.onMinusClick(modifier, notifyListenerOptional.get()));
        }
    }

    @Override
    protected void updateField() {
        int count = modifier.getCount();
        // Any nonzero count, such as 1, checks the button; setChecked does not trigger the click
        // listener above.
        if (count != 0) {
            addRadioButton.setChecked(true);
        } else {
            addRadioButton.setChecked(false);
        }
    }
}
