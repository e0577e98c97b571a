package com.norneno.presentation.feature.personalinfo.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.annimon.stream.Optional;
import com.norneno.R;
import com.norneno.data.dto.payment.UrlBack;

/**
 * Shows the payment page of a web order. The page ends by sending the browser to one of the
 * payment's back URLs: reaching the success URL completes the order, reaching the fail URL or
 * closing the dialog fails it. The listener hears exactly one outcome.
 */
public class OrderWebViewDialog extends DialogFragment {

    public static final String TAG = OrderWebViewDialog.class.getCanonicalName();

    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_URL_BACK = "EXTRA_URL_BACK";

    /**
     * Kept in memory only, so a dialog recreated by the system reports to no one.
     */
    private Optional<Listener> listenerOptional = Optional.empty();
    private UrlBack urlBack;
    private View progressView;
    private boolean isFinished;

    public static OrderWebViewDialog newInstance(String url, UrlBack urlBack, Listener listener) {
        OrderWebViewDialog dialog = new OrderWebViewDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putSerializable(EXTRA_URL_BACK, urlBack);
        dialog.setArguments(args);
        dialog.listenerOptional = Optional.ofNullable(listener);
        return dialog;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        urlBack = (UrlBack) getArguments().getSerializable(EXTRA_URL_BACK);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_order_web_view, container, false);
        progressView = view.findViewById(R.id.order_web_view_progress);

        WebView webView = (WebView) view.findViewById(R.id.order_web_view);
        // Payment pages rely on scripts and page storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.loadUrl(getArguments().getString(EXTRA_URL));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A touch outside would abort the payment by accident; only Back closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Closed by the user before the page reached a back URL: the order is not paid.
        if (!isFinished) {
            isFinished = true;
            listenerOptional.ifPresent(Listener::onAuthorizationFailed);
        }
    }

    /**
     * Checks one URL the page goes to. Returns true when it is a back URL, which ends the dialog.
     */
    final boolean checkUrlBack(String url) {
        boolean isUrlBack = false;
        if (urlBack != null && url != null) {
            if (isUrlStarting(url, urlBack.getSuccess())) {
                isUrlBack = true;
                finish(true);
            } else if (isUrlStarting(url, urlBack.getFail())) {
                isUrlBack = true;
                finish(false);
            }
        }
        return isUrlBack;
    }

    private static boolean isUrlStarting(String url, String prefix) {
        return !TextUtils.isEmpty(prefix) && url.startsWith(prefix);
    }

    private void finish(boolean isSuccess) {
        // A redirect can be seen twice (override check and page start), so only the first counts.
        if (isFinished) {
            return;
        }
        isFinished = true;
        dismissAllowingStateLoss();
        if (isSuccess) {
            listenerOptional.ifPresent(Listener::onAuthorizationCompleted);
        } else {
            listenerOptional.ifPresent(Listener::onAuthorizationFailed);
        }
    }

    public interface Listener {
        void onAuthorizationFailed();

        void onAuthorizationCompleted();
    }

    private class PaymentWebViewClient extends WebViewClient {

        /**
         * Links and scripted navigation; a back URL is not loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return checkUrlBack(url) || super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Also sees server redirects, which do not always pass shouldOverrideUrlLoading.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (checkUrlBack(url)) {
                view.stopLoading();
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressView.setVisibility(View.GONE);
        }
    }
}
