/*
 * Lists food parameters by their descriptions and reports the tapped position to an optional
 * listener.
 */
package com.norneno.presentation.feature.menu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.norneno.R;
import com.norneno.data.dto.foods.FoodParameter;

import java.util.List;

public class ChooseFoodParametersDialog {

    private Optional<Listener> listenerOptional = Optional.empty();
    private Dialog dialog;

    public ChooseFoodParametersDialog(Context context, List<FoodParameter> foodParameters) {
        // The descriptions keep the list order, so the index passed to the listener is also the
        // index in foodParameters.
        String[] descriptions = Stream.of(foodParameters).map(FoodParameter::getDescription).toList().toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        // The listener is read at tap time, so one set after construction still gets the choice.
        // With none set, the tap is ignored.
        builder.setItems(descriptions, (dialogInterface, which) -> listenerOptional.ifPresent(listener -> listener.onSelected(which)));
        // builder.show() already creates and displays the dialog, and show() displays this same
        // instance again.
        dialog = builder.show();
    }

    public void show() {
        dialog.show();
    }

    public void setListener(Listener listener) {
        this.listenerOptional = Optional.ofNullable(listener);
    }

    public interface Listener {
        void onSelected(int selected);
    }
}
