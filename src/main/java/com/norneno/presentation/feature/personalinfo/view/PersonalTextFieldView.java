/*
 * Wraps an input-layout hint and an edit field, both looked up by id once the layout is inflated,
 * into one reusable personal-data field. populate binds a model that sets the hint, input type and
 * optional initial focus, and for the phone entry it attaches a formatting watcher built from a
 * format kept in shared preferences. When the field loses focus, its trimmed text goes to the
 * listener together with the model's name, and typing clears any error shown. onFinishInflate must
 * run before populate or the setters, since they all use the looked-up views.
 */
package com.norneno.presentation.feature.personalinfo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.SharedPrefUtil;
import com.norneno.presentation.feature.personalinfo.model.TextDataModel;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;
import com.norneno.presentation.utils.PhoneNumberUtils;

import ru.tinkoff.decoro.watchers.FormatWatcher;

public class PersonalTextFieldView extends LinearLayout {

    /**
     * Starts empty, so a focus loss before populate is called sends nothing.
     */
    private Optional<Listener> listenerOptional = Optional.empty();

    private TextInputLayout inputLayout;
    private EditText valueEditText;
    private TextDataModel model;

    public PersonalTextFieldView(Context context) {
        super(context);
    }

    public PersonalTextFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalTextFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PersonalTextFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        valueEditText = findViewById(R.id.personal_value);
        inputLayout = findViewById(R.id.personal_hint);
        valueEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // model is read only when a listener is present, and populate sets both together,
                // so it is non-null here.
                listenerOptional.ifPresent(value -> value.saveUserData(model.getName(), getTextValue()));
            }
        });
        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text hides the error, so clearing the field leaves an earlier
                // error visible.
                if (s.length() > 0) {
                    hideError();
                }
            }
        });
    }

    public void populate(TextDataModel model, boolean isRequestFocus, Listener listener) {
        this.model = model;
        // A null listener becomes an empty Optional, which turns saving on focus loss off.
        listenerOptional = Optional.ofNullable(listener);
        inputLayout.setHint(model.getHint());
        valueEditText.setInputType(model.getInputType());
        if (isRequestFocus) {
            valueEditText.requestFocus();
        }
        // Only the phone entry gets input formatting; all other models keep plain text.
        if (model.getName() == TextDataModelName.PHONE) {
            String phoneFormat = SharedPrefUtil.getPhoneFormat(getContext());
            final FormatWatcher formatWatcher = PhoneNumberUtils.createWatcher(phoneFormat);
            // createWatcher may yield null, for example for an unusable stored format, and then
            // the field is left unformatted.
            Optional.ofNullable(formatWatcher).ifPresent(watcher -> {
                // installOnAndFill also fills the field from the mask at once, so the formatted
                // text appears before the user types.
                watcher.installOnAndFill(valueEditText);
            });
        }
    }

    private void hideError() {
        // The text is cleared and the error turned off, so no empty error line stays under the
        // field.
        inputLayout.setError("");
        inputLayout.setErrorEnabled(false);
    }

    public void setText(String text) {
        valueEditText.setText(text);
    }

    public String getTextValue() {
        // Surrounding whitespace is dropped, so "  12 " is saved and validated as "12".
        return valueEditText.getText().toString().trim();
    }

    public void setErrorTextResId(int errorResId) {
        // The id is resolved through the context, so it must name a string resource or the lookup
        // throws.
        inputLayout.setError(getContext().getString(errorResId));
    }

    /**
     * Receives each saved value keyed by the field's model name.
     */
    public interface Listener {
        void saveUserData(TextDataModelName name, String value);
    }
}
