/*
 * Collects a feedback text, a positive or negative rating and an optional image, then submits them
 * and closes the screen when the server accepts. The send button checks the text and the rating
 * before sendFeedback shows progress and passes the data to norneNoController, using the image
 * call when imageFile is set. Tapping the attach image first requests storage read permission
 * through Dexter. Once it is granted, a gallery pick starts, and onActivityResult turns the chosen
 * content URI into a file, keeping it only if it exists. RequestListener receives the outcome,
 * hides progress and either finishes the activity or shows a notice.
 */
package com.norneno.presentation.feature.feedback.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;

import com.norneno.R;
import com.norneno.analytics.eventprovider.FeedBackEvents;
import com.norneno.data.dto.feedback.FeedBackType;
import com.norneno.data.ws.response.SendFeedBackResponse;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.presentation.base.dialog.MessageDialog;
import com.norneno.presentation.base.fragment.BaseFragment;
import com.norneno.presentation.base.view.WebImageView;
import com.norneno.presentation.utils.ImageUtils;
import com.norneno.presentation.utils.SnackBarManagers;
import com.norneno.uikit.snakbar.ExtendedSnackBar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.File;

public class SendFeedBackFragment extends BaseFragment {

    public static final String TAG = SendFeedBackFragment.class.getCanonicalName();

    private static final String TYPE_IMAGE = "image/*";
    /**
     * onActivityResult matches this code; any other request code goes to the superclass.
     */
    private static final int ATTACH_IMAGE_CODE = 0;

    private RadioButton positiveButton;
    private RadioButton negativeButton;
    private WebImageView attachImageView;
    private MultiAutoCompleteTextView textFeedBack;
    private View progressView;
    /**
     * Null means no attachment. It is set only after a pick resolves to an existing file, and it
     * stays set for later sends from this screen.
     */
    private File imageFile;

    public static SendFeedBackFragment getInstance() {
        return new SendFeedBackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_send_feedback, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_send_feedback);
        // Navigation closes the whole host activity, not only this fragment.
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());

        positiveButton = (RadioButton) view.findViewById(R.id.button_positive);
        negativeButton = (RadioButton) view.findViewById(R.id.button_negative);
        textFeedBack = (MultiAutoCompleteTextView) view.findViewById(R.id.feedback_text);
        attachImageView = (WebImageView) view.findViewById(R.id.feedback_attach_image);
        attachImageView.setDefaultImageResource(R.drawable.add_image);
        // The fragment root view is passed on so the denial snackbar can be attached to its root.
        attachImageView.setOnClickListener(v -> checkPermissionStorage(view));
        progressView = view.findViewById(R.id.progress_view_send_feedback);

        view.findViewById(R.id.feedback_send).setOnClickListener(v -> {
            // The analytics event fires before validation, so rejected taps are counted as well.
            FeedBackEvents.clickSendFeedBack(getActivity());

            String text = textFeedBack.getText().toString();
            // The text is checked before the rating, so if both are missing only the empty-text
            // notice appears.
            if (TextUtils.isEmpty(text)) {
                showNotice(R.string.feedback_empty_message, false);
                return;
            }
            FeedBackType feedBackType = getTypeFeedBack();
            if (feedBackType == null) {
                showNotice(R.string.feedback_none_type, false);
                return;
            }
            sendFeedback(text, feedBackType);
        });
    }

    private void checkPermissionStorage(View view) {
        // Denial is left empty here because the snackbar listener in the composite below handles
        // it.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(@NonNull PermissionGrantedResponse response) {
                showFileChooser();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
            }

            @Override
            public void onPermissionRationaleShouldBeShown(@NonNull PermissionRequest permission, @NonNull PermissionToken token) {
                showPermissionRationale(token);
            }
        };
        // CompositePermissionListener forwards each callback to both listeners, so a grant opens
        // the chooser and a denial shows a snackbar with a settings button.
        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new CompositePermissionListener(permissionListener,
                        SnackbarOnDeniedPermissionListener.Builder.with((ViewGroup) view.getRootView(), R.string.permission_snackbar_message)
                                .withOpenSettingsButton(R.string.permission_snackbar_button)
                                .build()))
                .check();
    }

    /**
     * Dexter waits until the token is continued or cancelled. The dismiss listener cancels it when
     * the dialog is closed without a button, for example by pressing back.
     */
    private void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.permission_title).setMessage(R.string.permission_message)
                .setNegativeButton(R.string.permission_cancel,
                        (dialog, which) -> {
                            dialog.dismiss();
                            token.cancelPermissionRequest();
                        }).setPositiveButton(R.string.permission_resolve,
                (dialog, which) -> {
                    dialog.dismiss();
                    token.continuePermissionRequest();
                }).setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }


    private void sendFeedback(String text, @NonNull FeedBackType typeFeedBack) {
        showProgress();
        // A non-null imageFile pointed to an existing file when it was picked.
        if (imageFile != null) {
            // Each request gets a new listener bound to the activity that is current at send time.
            norneNoController.sendWithImageFeedBack(text, typeFeedBack, imageFile, new RequestListener(getActivity()));
        } else {
            norneNoController.sendFeedBack(text, typeFeedBack, new RequestListener(getActivity()));
        }
    }

    /**
     * With isNeedAction, an extra action dismisses the snackbar and opens the same message in a
     * MessageDialog. Error notices use this; validation notices pass false.
     */
    private void showNotice(@StringRes int messageId, boolean isNeedAction) {
        final ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(getActivity(), messageId, Snackbar.LENGTH_LONG);
        if (isNeedAction) {
            extendedSnackBar.setAction(R.string.general_showing, v -> {
                extendedSnackBar.dismiss();
                new MessageDialog(getActivity(), messageId).show();
            });
        }
        SnackBarManagers.show(extendedSnackBar.getSnackBar());
    }

    private FeedBackType getTypeFeedBack() {
        // If both buttons are checked, positive wins. It returns null when neither is checked,
        // which the send handler turns into a notice.
        return positiveButton.isChecked() ? FeedBackType.POSITIVE :
                negativeButton.isChecked() ? FeedBackType.NEGATIVE : null;
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType(TYPE_IMAGE);
        // Uses request code 0, so the result comes back through onActivityResult below.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, ATTACH_IMAGE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick fails the RESULT_OK test and also goes to the superclass. A null data
        // intent is ignored, so any earlier attachment stays.
        if (requestCode == ATTACH_IMAGE_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The preview loads from the content URI string before the file path is resolved
                // and checked.
                attachImageView.setImageUrl(data.getDataString(), true);
                imageFile = new File(ImageUtils.getImagePathFromContentURI(getActivity(), data.getData()));
                // If the resolved path is not a regular file, the attachment is dropped and an
                // error notice with a details action is shown.
                if (!imageFile.isFile()) {
                    showNotice(R.string.error_adding_image, true);
                    imageFile = null;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * As an inner class it reaches the fragment's progress view and showNotice through the outer
     * instance.
     */
    private class RequestListener extends ErrorLoadListener<SendFeedBackResponse> {

        RequestListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onFailure(Exception exception) {
            // The superclass handles the generic error. This override logs the failure, hides
            // progress and adds the feedback notice only for SpiceException.
            super.onFailure(exception);

            FeedBackEvents.finishSendFeedBackFailure(SendFeedBackFragment.this.getActivity());
            hideProgress();
            if (exception instanceof SpiceException) {
                showNotice(R.string.error_send_feedback, true);
            }
        }

        @Override
        public void onSuccess(SendFeedBackResponse answer) {
            FeedBackEvents.finishSendFeedBackSuccess(SendFeedBackFragment.this.getActivity());

            hideProgress();
            // A delivered response can still report failure. The screen then stays open with its
            // input kept, so the user can send again.
            if (answer.isSuccess()) {
                SendFeedBackFragment.this.getActivity().finish();
            } else {
                showNotice(R.string.error_send_feedback, true);
            }
        }
    }
}
