/*
 * Moves personal-data values between User objects and input views, and validates them.
 * checkInputDataFields runs every field's check without stopping early, so each invalid view gets
 * its own error at once. setDataInEditText fills views from a user, and saveDataInUser copies view
 * text back. Each expects a view in the map for every listed field it reads.
 */
package com.norneno.domain.managers;

import android.text.TextUtils;
import android.util.Patterns;

import com.norneno.R;
import com.norneno.data.db.dto.User;
import com.norneno.presentation.feature.personalinfo.model.TextDataModel;
import com.norneno.presentation.feature.personalinfo.model.TextDataModelName;
import com.norneno.presentation.feature.personalinfo.view.PersonalTextFieldView;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TextDataManager extends BaseManager {

    public TextDataManager() {
    }

    public boolean checkInputDataFields(List<TextDataModel> currFields,
                                        Map<TextDataModelName, PersonalTextFieldView> currValues,
                                        String regexPhone) {
        boolean result = true;
        for (TextDataModel model : currFields) {
            boolean valid = checkInputData(currValues, model, regexPhone);
            if (!valid) {
                result = false;
            }
        }
        return result;
    }

    private boolean checkInputData(Map<TextDataModelName, PersonalTextFieldView> currValues, TextDataModel model, String regexPhone) {
        // Optional fields are never checked, even when they hold a malformed email or phone.
        // Checks stop at the first failure, so a field shows one error, tested in the order empty,
        // email, phone.
        if (model.isRequired()) {
            PersonalTextFieldView personalTextFieldView = currValues.get(model.getName());
            String value = personalTextFieldView.getTextValue();
            // Input made only of whitespace counts as empty.
            if (value.trim().isEmpty()) {
                personalTextFieldView.setErrorTextResId(R.string.error_empty_field);
                return false;
            }
            if (checkNotValidEmail(model, value)) {
                personalTextFieldView.setErrorTextResId(R.string.error_incorrect_email);
                return false;
            }
            if (checkNotValidPhone(model, value, regexPhone)) {
                personalTextFieldView.setErrorTextResId(R.string.error_incorrect_phone);
                return false;
            }
        }
        return true;
    }

    private boolean checkNotValidEmail(TextDataModel model, String value) {
        return model.getName() == TextDataModelName.EMAIL && !Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    private boolean checkNotValidPhone(TextDataModel model, String value, String regexPhone) {
        // A null or empty regex turns off phone validation. matches() needs the whole value to
        // fit, so a regex of \d{10} rejects "+1234567890".
        return model.getName() == TextDataModelName.PHONE && !TextUtils.isEmpty(regexPhone) && !Pattern.compile(regexPhone).matcher(value).matches();
    }

    public void setDataInEditText(
            Map<TextDataModelName, PersonalTextFieldView> currValues,
            List<TextDataModel> currFields,
            User user) {
        for (TextDataModel model : currFields) {
            TextDataModelName key = model.getName();
            String value = user.getData(model.getName());
            // An empty user value leaves the view's current text as it is.
            if (!TextUtils.isEmpty(value)) {
                currValues.get(key).setText(value);
            }
        }
    }

    public User saveDataInUser(User user,
                               Map<TextDataModelName, PersonalTextFieldView> currValues,
                               List<TextDataModel> currFields) {
        // A null user is replaced by a new one, so callers must use the returned object.
        if (user == null) {
            user = new User();
        }
        for (TextDataModel model : currFields) {
            // Every listed field is written from its view's text, including empty text.
            user.setData(model.getName(), currValues.get(model.getName()).getTextValue());
        }
        return user;
    }
}
