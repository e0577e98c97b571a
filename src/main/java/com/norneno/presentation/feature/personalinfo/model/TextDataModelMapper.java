/*
 * Converts a server TextData field description into a TextDataModel. The name string becomes a
 * TextDataModelName, the enum picks the keyboard input type, and the hint comes from the enum's
 * string resource, with an asterisk added for required fields.
 */
package com.norneno.presentation.feature.personalinfo.model;

import android.content.Context;
import android.text.InputType;

import com.norneno.data.dto.TextData;

public final class TextDataModelMapper {

    private TextDataModelMapper() {
    }

    public static TextDataModel map(Context context, TextData data) {

        final TextDataModelName inputFieldName = getName(data);
        TextDataModel model = new TextDataModel();
        model.setName(inputFieldName);
        model.setGroup(data.getGroup());
        model.setIsRequired(data.isRequired());
        // Name and required flag are set before this because getInputType and getHint read them
        // back from the model.
        model.setInputType(getInputType(model.getName()));
        model.setHint(getHint(context, model));

        return model;
    }

    private static int getInputType(TextDataModelName fieldName) {

        switch (fieldName) {
            case EMAIL:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case NAME:
            case STREET:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            case PROMO_CODE:
            case PHONE:
                // PROMO_CODE and PHONE both get the phone keypad. Names with no case here, such as
                // HOME or CODE, fall back to plain text.
                return InputType.TYPE_CLASS_PHONE;
            case COMMENT:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            case ENTRANCE:
            case FLOOR:
            case APARTMENT:
            case CHANGE:
            case PERSONS:
                return InputType.TYPE_CLASS_NUMBER;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    private static String getHint(Context context, TextDataModel data) {
        String text = context.getString(data.getName().getHintResId());
        if (data.isRequired()) {
            // A required field whose resource reads Name gets the hint Name*.
            text = text + "*";
        }
        return text;
    }

    public static TextDataModelName getName(TextData data) {
        // toUpperCase uses the default locale, so under a Turkish locale "email" becomes "EMAİL"
        // with a dotted capital I; the replace restores "EMAIL". A name matching no constant makes
        // valueOf throw IllegalArgumentException.
        String upperCaseName = data.getName().toUpperCase().replaceAll("İ", "I");
        return TextDataModelName.valueOf(upperCaseName);
    }
}
