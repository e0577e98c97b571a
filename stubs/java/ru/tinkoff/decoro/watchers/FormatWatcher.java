package ru.tinkoff.decoro.watchers;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import ru.tinkoff.decoro.MaskImpl;

/**
 * Small replacement for decoro's FormatWatcher (the input-mask library is not served here),
 * written from the app's callers: a TextWatcher that keeps a TextView's text formatted by a mask
 * while the user types, keeping the cursor behind the same input.
 */
public abstract class FormatWatcher implements TextWatcher {

    private boolean formatting;

    /**
     * A fresh, empty mask for one formatting pass.
     */
    protected abstract MaskImpl createMask();

    /**
     * Starts formatting the view's text and formats what it holds now.
     */
    public void installOnAndFill(TextView textView) {
        textView.removeTextChangedListener(this);
        textView.addTextChangedListener(this);
        textView.setText(textView.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        final String text = s.toString();
        final MaskImpl mask = createMask();
        mask.insertFront(text);
        final String formatted = mask.toString();
        if (formatted.equals(text)) {
            return;
        }
        final int selection = Selection.getSelectionEnd(s);
        int cursor = formatted.length();
        if (selection >= 0 && selection < text.length()) {
            cursor = Math.min(createMask().insertFront(text.substring(0, selection)), cursor);
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        Selection.setSelection(s, cursor);
    }
}
