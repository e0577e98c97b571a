/*
 * Hosts the personal-info screen: a toolbar, a progress indicator and a content container that
 * holds one AbsPersonalInfoView, either the pickup form or the delivery form. setPickupModeActive
 * builds that inner form. The form's order callbacks and the toolbar's back click are relayed to
 * the single outer Listener when one is set. Child views are looked up in onFinishInflate, so the
 * progress, mode and address methods depend on inflation having finished first.
 */
package com.norneno.presentation.feature.personalinfo.fragmentview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.analytics.eventprovider.OrderEvents;
import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.payment.UrlBack;
import com.norneno.domain.Basket;
import com.norneno.presentation.base.primary.PrimaryUtils;
import com.norneno.presentation.feature.personalinfo.view.AbsPersonalInfoView;
import com.norneno.presentation.feature.personalinfo.view.PersonalInfoPickupView;
import com.norneno.presentation.feature.personalinfo.view.PersonalInfoView;

import java.util.List;

public class PersonalInfoFragmentView extends RelativeLayout {

    public interface Listener {
        void onSendOrderRequest(String stringOrder);
        void onSendWebOrderRequest(String stringOrder, UrlBack payment);
        void onBackClick();
    }

    @Nullable
    private View progressView;
    @Nullable
    private LinearLayout content;
    @Nullable
    private AbsPersonalInfoView personalInfoView;

    /**
     * Holds the outer listener. When it is empty, callbacks are dropped rather than sent, and
     * setListener(null) returns it to empty.
     */
    Optional<Listener> listenerOptional = Optional.empty();

    public PersonalInfoFragmentView(Context context) {
        super(context);
    }

    public PersonalInfoFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalInfoFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PersonalInfoFragmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.personal_toolbar);
        PrimaryUtils.makePrimaryToolBar(toolbar);
        // Back navigation is only reported to the listener; this view does not navigate by itself.
        toolbar.setNavigationOnClickListener(view -> listenerOptional.ifPresent(Listener::onBackClick));

        progressView = findViewById(R.id.progress_view);
        content = (LinearLayout) findViewById(R.id.personal_content);
    }

    /**
     * progressView is set only in onFinishInflate, so this method and hideProgress must not be
     * called before inflation completes.
     */
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        progressView.setVisibility(View.GONE);
    }

    public void setListener(@Nullable PersonalInfoFragmentView.Listener listener){
        listenerOptional = Optional.ofNullable(listener);
    }

    /**
     * Each call discards the previous form and builds a fresh one: true gives the pickup form and
     * false the delivery form. The matching analytics event is logged on every call, even when the
     * mode is unchanged.
     */
    public void setPickupModeActive(boolean enable, Basket basket) {

        if (enable) {
            personalInfoView = new PersonalInfoPickupView(getContext());
            OrderEvents.selectPickup(getContext());
        } else {
            personalInfoView = new PersonalInfoView(getContext());
            OrderEvents.selectDelivery(getContext());
        }

        // Adapts the form's callbacks to the outer Listener, with onSendWebOrder forwarded as
        // onSendWebOrderRequest together with its UrlBack.
        personalInfoView.setListener(new AbsPersonalInfoView.Listener() {
            @Override
            public void onSendOrderRequest(String stringOrder) {
                listenerOptional.ifPresent(listener -> listener.onSendOrderRequest(stringOrder));
            }

            @Override
            public void onSendWebOrder(String stringOrder, UrlBack urlBack) {
                listenerOptional.ifPresent(listener -> listener.onSendWebOrderRequest(stringOrder, urlBack));
            }
        });

        // Clearing first keeps exactly one form in the container at a time.
        content.removeAllViews();
        content.addView(personalInfoView);

        personalInfoView.populate(basket);
    }

    /**
     * Forwards to the current form, so setPickupModeActive must have run first; the concrete form
     * decides how the list is used.
     */
    public void updateAddresses(List<PickupAddress> pickUpAddressList) {
        personalInfoView.updateAddressesPickupView(pickUpAddressList);
    }
}
