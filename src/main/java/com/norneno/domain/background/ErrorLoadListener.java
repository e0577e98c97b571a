package com.norneno.domain.background;

import android.app.Activity;

import com.norneno.domain.errorprocessor.IErrorProcessor;
import com.norneno.domain.errorprocessor.PresentationErrorProcessor;

/**
 * A load listener that shows every failure to the user through PresentationErrorProcessor for the
 * activity it was built with. Subclasses that override onFailure call super to keep that.
 */
public abstract class ErrorLoadListener<T> implements ILoadListener<T> {

    private final IErrorProcessor errorProcessor;

    public ErrorLoadListener(final Activity activity) {
        this.errorProcessor = new PresentationErrorProcessor(activity);
    }

    @Override
    public void onFailure(final Exception exception) {
        errorProcessor.processError(exception);
    }
}
