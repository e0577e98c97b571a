/*
 * Shows a single text page in the main pager. The view is inflated empty, filled once in
 * onViewCreated from the locally stored regional settings, and the host gets the page's title from
 * getTitleResId.
 */
package com.norneno.presentation.feature.about.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.presentation.base.fragment.BaseMainFragment;

/**
 * The branch's about text, taken from the regional settings stored with the last menu load. The
 * drawer offers this page only when that text is not empty.
 */
public class AboutFragment extends BaseMainFragment {

    public static AboutFragment getInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment machinery adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The settings are read from the local database each time the view is created. Nothing
        // refreshes the text while the view lives, because updateData keeps the base class's empty
        // default.
        final RegionalSettings regionalSettings = DataBaseHelper.getInstance(getActivity())
                .getSettingsDao().getRegionalSettings();
        final TextView aboutTextView = (TextView) view.findViewById(R.id.about_text);
        aboutTextView.setText(regionalSettings.getInfo().getAbout());
    }

    @Override
    public int getTitleResId() {
        return R.string.title_about;
    }
}
