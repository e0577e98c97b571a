/*
 * Renders one feedback entry as a list row. After inflation it caches its child views and a date
 * formatter, and populate() then fills the name, date, text, status icon, optional picture and
 * optional answer from a FeedBack. The view must come from layout inflation so that
 * onFinishInflate has run before populate; until then the cached view fields are null. The bound
 * FeedBack is kept in a field, so the picture click handler reads whichever item was bound last
 * when a row is reused.
 */
package com.norneno.presentation.feature.feedback.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneno.R;
import com.norneno.data.dto.feedback.FeedBack;
import com.norneno.presentation.base.view.WebImageView;
import com.norneno.presentation.feature.menu.dialog.FoodPictureDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedBackItemView extends LinearLayout {
    private SimpleDateFormat formatterDate;
    private TextView nameTextView;
    private TextView dateTextView;
    private TextView textFeedBack;
    private TextView answerText;
    private View answerView;
    private ImageView statusImageView;
    private WebImageView imageView;
    /**
     * Item last passed to populate. The image click listener reads it at click time instead of
     * capturing it, so a reused row opens its current item's picture.
     */
    private FeedBack feedBack;

    public FeedBackItemView(Context context) {
        super(context);
    }

    public FeedBackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedBackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedBackItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView) findViewById(R.id.item_feedback_name);
        dateTextView = (TextView) findViewById(R.id.item_feedback_date);
        textFeedBack = (TextView) findViewById(R.id.item_feedback_text);
        answerText = (TextView) findViewById(R.id.item_feedback_answer);
        statusImageView = (ImageView) findViewById(R.id.item_feedback_status);
        imageView = (WebImageView) findViewById(R.id.item_feedback_image);
        answerView = findViewById(R.id.answer_view);

        // The date pattern comes from a string resource, so it can differ per configuration. The
        // formatter is built once per view and reused on every populate call.
        String format = getContext().getString(R.string.date_format_feedback);
        formatterDate = new SimpleDateFormat(format, Locale.getDefault());

        // A tap opens the full-size picture dialog only when the bound item has a non-empty image
        // URL.
        imageView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(feedBack.getImageUrl())) {
                FoodPictureDialog foodPictureDialog = new FoodPictureDialog(v.getContext(), feedBack.getImageUrl());
                foodPictureDialog.show();
            }
        });
    }

    /**
     * Each update step sets both branches (text or fallback, VISIBLE or GONE), so a reused row
     * never keeps anything from its previous item.
     */
    public void populate(FeedBack feedBack) {
        this.feedBack = feedBack;
        dateTextView.setText(formatterDate.format(feedBack.getDate()));
        textFeedBack.setText(feedBack.getText());
        updateName();
        updateStatus();
        updateImage();
        updateAnswer();
    }

    private void updateName() {
        if (!TextUtils.isEmpty(feedBack.getName())) {
            nameTextView.setText(feedBack.getName());
        } else {
            // A null or empty name shows the anonymous label instead.
            nameTextView.setText(R.string.feedback_anonymous_name);
        }
    }

    private void updateStatus() {
        // Any status other than POSITIVE or NEGATIVE clears the icon with resource id 0, so a
        // reused row does not keep the previous item's icon.
        switch (feedBack.getStatus()) {
            case POSITIVE: {
                statusImageView.setImageResource(R.drawable.ic_positive_feedback);
                break;
            }
            case NEGATIVE: {
                statusImageView.setImageResource(R.drawable.ic_negative_feedback);
                break;
            }
            default: {
                statusImageView.setImageResource(0);
            }
        }
    }

    private void updateImage() {
        if (TextUtils.isEmpty(feedBack.getImageUrl())) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setImageUrl(feedBack.getImageUrl(), false);
            imageView.setVisibility(VISIBLE);
        }
    }

    private void updateAnswer() {
        // The whole answer block is hidden, not just its text, when the answer is null or empty.
        if (TextUtils.isEmpty(feedBack.getAnswer())) {
            answerView.setVisibility(GONE);
        } else {
            answerText.setText(feedBack.getAnswer());
            answerView.setVisibility(VISIBLE);
        }
    }
}
