/*
 * Drives the order form. It gives the basket and pickup flag to its custom view and reacts to the
 * view's back and send callbacks. A plain order goes through sendOrder and ends in a success or
 * fail message. An online order goes through sendWebOrder and then opens a payment web dialog for
 * the returned transaction id, whose callbacks decide the outcome. A SpiceException on either
 * request offers a resend of the same order text. In pickup mode, pickup addresses are requested
 * on each start until one load returns a non-empty list, and an empty list closes the screen.
 */
package com.norneno.presentation.feature.personalinfo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norneno.R;
import com.norneno.analytics.eventprovider.OrderEvents;
import com.norneno.data.dto.PickupAddress;
import com.norneno.data.dto.payment.UrlBack;
import com.norneno.data.ws.response.PickupAddressesResponse;
import com.norneno.data.ws.response.SendOrderResponse;
import com.norneno.data.ws.response.SendWebOrderResponse;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.domain.background.NorneNoEndpoint;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.base.dialog.MessageDialog;
import com.norneno.presentation.base.fragment.BaseFragment;
import com.norneno.presentation.feature.personalinfo.dialog.OrderWebViewDialog;
import com.norneno.presentation.feature.personalinfo.dialog.ResendingDialog;
import com.norneno.presentation.feature.personalinfo.fragmentview.PersonalInfoFragmentView;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;

public class PersonalInfoFragment extends BaseFragment {

    /**
     * The hosting activity finds an existing instance under this tag after recreation.
     */
    public static final String TAG = PersonalInfoFragment.class.getCanonicalName();

    private static final String EXTRA_PICKUP_MODE = "EXTRA_PICKUP_MODE";
    private static final String KEY_BASKET = "KEY_BASKET";

    /**
     * Taken from the application on first creation and restored from saved state afterwards. It is
     * cleared only when the success message is closed.
     */
    private Basket basket;

    PersonalInfoFragmentView personalInfoFragmentView;
    private boolean isPickupModeActive;
    /**
     * Set to true only when a non-empty address list arrives, so onStart stops reloading once
     * addresses are shown.
     */
    boolean isAddressesLoaded;

    public static PersonalInfoFragment getInstance(boolean isPickupModeActive) {
        PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();

        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PICKUP_MODE, isPickupModeActive);
        personalInfoFragment.setArguments(args);

        return personalInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pers_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh start reads the shared basket from Globals. After recreation the serialized copy
        // from onSaveInstanceState is used, which is a deserialized object rather than the
        // instance Globals holds.
        if (savedInstanceState == null) {
            basket = ((Globals) getActivity().getApplication()).getBasket();
        } else {
            basket = (Basket) savedInstanceState.getSerializable(KEY_BASKET);
        }

        // Without arguments the flag stays false.
        if (getArguments() != null) {
            isPickupModeActive = getArguments().getBoolean(EXTRA_PICKUP_MODE);
        }

        // The inflated layout's root must be a PersonalInfoFragmentView, otherwise this cast
        // throws.
        personalInfoFragmentView = (PersonalInfoFragmentView) view;
        personalInfoFragmentView.setPickupModeActive(isPickupModeActive, basket);
        personalInfoFragmentView.setListener(new PersonalInfoFragmentView.Listener() {
            @Override
            public void onBackClick() {
                getActivity().finish();
            }

            @Override
            public void onSendOrderRequest(String order) {
                sendOrderRequest(order);
            }

            @Override
            public void onSendWebOrderRequest(String order, UrlBack urlBack) {
                sendOrderWebRequest(order, urlBack);
            }
        });
    }

    /**
     * Progress shown here is hidden in RequestWebOrderListener, on both success and failure.
     */
    private void sendOrderWebRequest(String order, UrlBack urlBack) {
        personalInfoFragmentView.showProgress();
        OrderEvents.clickOrderingOnline(getActivity());
        // The listener keeps order and urlBack so that a failure can resend exactly the same
        // request.
        norneNoController.sendWebOrder(order, new RequestWebOrderListener(order, urlBack, getActivity()));
    }

    private void showResendWebDialog(String order, UrlBack urlBack) {
        ResendingDialog resendingDialog = new ResendingDialog(getActivity());
        // A resend logs the click and reruns the whole web flow, including the progress display
        // and the online-ordering click event.
        resendingDialog.setListener(() -> {
            OrderEvents.clickResend(getActivity());
            sendOrderWebRequest(order, urlBack);
        });
        resendingDialog.show();
    }

    private void showWebDialog(int transactionId, UrlBack urlBack) {
        NorneNoEndpoint norneNoEndpoint = new NorneNoEndpoint(getActivity());
        // With transactionId 42, the text appended to the endpoint URL is
        // /payments/?transaction_id=42.
        String url = norneNoEndpoint.getUrl() + "/payments/?transaction_id=" + transactionId;
        // Only this dialog's callbacks log the web order as finished and show the final message.
        OrderWebViewDialog dialog = OrderWebViewDialog.newInstance(url, urlBack, new OrderWebViewDialog.Listener() {
            @Override
            public void onAuthorizationFailed() {
                OrderEvents.finishOrderFailure(getActivity());
                showSentFailDialog();
            }

            @Override
            public void onAuthorizationCompleted() {
                OrderEvents.finishOrderSuccess(getActivity());
                showSentSuccessDialog();
            }
        });
        dialog.showDialog(getFragmentManager());
    }

    /**
     * Same shape as the web flow. RequestOrderListener hides the progress and chooses the outcome.
     */
    private void sendOrderRequest(String order) {
        personalInfoFragmentView.showProgress();
        OrderEvents.clickOrderingCash(getActivity());
        norneNoController.sendOrder(order, new RequestOrderListener(order, getActivity()));
    }

    private void showResendDialog(String order) {
        ResendingDialog resendingDialog = new ResendingDialog(getActivity());
        resendingDialog.setListener(() -> {
            OrderEvents.clickResend(getActivity());
            sendOrderRequest(order);
        });
        resendingDialog.show();
    }

    private void showSentFailDialog() {
        MessageDialog messageDialog = new MessageDialog(getActivity(), R.string.personal_info_order_not_sent);
        messageDialog.show();
    }

    /**
     * Closing the success message empties the basket and finishes the activity through
     * finishWithOk.
     */
    private void showSentSuccessDialog() {
        MessageDialog messageDialog = new MessageDialog(getActivity(), R.string.personal_info_order_sent);
        messageDialog.setListener(context -> {
            basket.clear();
            ((NorneNoBaseActivity) getActivity()).finishWithOk();
        });
        messageDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a failed or empty load is tried again when the user returns.
        // Non-pickup mode never loads addresses.
        if (isPickupModeActive && !isAddressesLoaded) {
            loadPickupAddresses();
        }
    }

    private void loadPickupAddresses() {
        norneNoController.getPickupAddresses(new ErrorLoadListener<PickupAddressesResponse>(getActivity()) {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // Keeps the flag false so the next onStart retries.
                isAddressesLoaded = false;
            }

            @Override
            public void onSuccess(PickupAddressesResponse pickupAddressesResponse) {
                List<PickupAddress> addresses = pickupAddressesResponse.getPickupAddresses();
                // An empty list shows a message whose listener finishes the activity.
                // isAddressesLoaded stays false in that case.
                if (addresses.isEmpty()) {
                    PersonalInfoFragment.this.showMessage(R.string.personal_info_not_address,
                            context -> PersonalInfoFragment.this.getActivity().finish());
                } else {
                    personalInfoFragmentView.updateAddresses(addresses);
                    isAddressesLoaded = true;
                }
            }
        });
    }

    final void showMessage(int messageResId, MessageDialog.Listener listener) {
        MessageDialog messageDialog = new MessageDialog(getActivity(), messageResId);
        messageDialog.setListener(listener);
        messageDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onViewCreated restore the same basket after recreation, so Basket must be
        // Serializable.
        outState.putSerializable(KEY_BASKET, basket);
    }

    /**
     * Handles the sendOrder result. It keeps the order text so a resend can repeat it.
     */
    private class RequestOrderListener extends ErrorLoadListener<SendOrderResponse> {

        private String order;

        public RequestOrderListener(String order, Activity activity) {
            super(activity);
            this.order = order;
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            // The failure event is logged before any resend. A resend that then succeeds therefore
            // logs both a failure and a success.
            OrderEvents.finishOrderFailure(PersonalInfoFragment.this.getActivity());
            personalInfoFragmentView.hideProgress();
            // A SpiceException leads to a resend offer with the same order, and any other
            // exception shows the fail message.
            if (e instanceof SpiceException) {
                showResendDialog(order);
            } else {
                showSentFailDialog();
            }
        }

        @Override
        public void onSuccess(SendOrderResponse sendOrderResponse) {
            personalInfoFragmentView.hideProgress();
            // A response that arrives with its error flag set is still treated as a failed order.
            if (sendOrderResponse.isError()) {
                OrderEvents.finishOrderFailure(PersonalInfoFragment.this.getActivity());
                showSentFailDialog();
            } else {
                OrderEvents.finishOrderSuccess(PersonalInfoFragment.this.getActivity());
                showSentSuccessDialog();
            }
        }
    }

    /**
     * Handles the sendWebOrder result. It keeps order and urlBack so both a resend and the payment
     * dialog can use them.
     */
    private class RequestWebOrderListener extends ErrorLoadListener<SendWebOrderResponse> {

        private String order;
        private UrlBack urlBack;

        public RequestWebOrderListener(String order, UrlBack urlBack, Activity activity) {
            super(activity);
            this.order = order;
            this.urlBack = urlBack;
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            OrderEvents.finishOrderFailure(PersonalInfoFragment.this.getActivity());
            personalInfoFragmentView.hideProgress();
            if (e instanceof SpiceException) {
                showResendWebDialog(order, urlBack);
            } else {
                showSentFailDialog();
            }
        }

        @Override
        public void onSuccess(SendWebOrderResponse sendWebOrderResponse) {
            // A successful response only yields a transaction id. Whether the order finished is
            // logged later by the web dialog's callbacks.
            showWebDialog(sendWebOrderResponse.getTransactionId(), urlBack);
            personalInfoFragmentView.hideProgress();
        }
    }
}
