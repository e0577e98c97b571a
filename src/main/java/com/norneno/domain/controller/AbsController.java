/*
 * Base controller that owns one NorneNoSpiceManager and routes commands and cache clearing to it.
 * attach stores the context and starts the manager; detach sets the context to null and stops it.
 * Subclasses build commands from this context, so commands created after detach receive a null
 * context.
 */
package com.norneno.domain.controller;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.norneno.data.ws.response.BaseResponse;
import com.norneno.domain.background.NorneNoSpiceManager;
import com.norneno.domain.background.ILoadListener;
import com.norneno.domain.command.AbsCommand;

abstract class AbsController implements IController {

    /**
     * Created with the controller and reused across every attach and detach cycle.
     */
    private NorneNoSpiceManager norneNoSpiceManager = new NorneNoSpiceManager();
    protected Context context;

    @Override
    public void attach(final Context context) {
        this.context = context;
        norneNoSpiceManager.start(context);
    }

    @Override
    public void detach() {
        this.context = null;
        norneNoSpiceManager.shouldStop();
    }

    @CallSuper
    @Override
    public void clearCache() {
        norneNoSpiceManager.removeAllDataFromCache();
    }

    @CallSuper
    @Override
    public <T extends BaseResponse> void clearCache(final Class<T> responseClass) {
        norneNoSpiceManager.removeDataFromCache(responseClass);
    }

    @Override
    public <T extends BaseResponse> void execute(@NonNull final AbsCommand<T> request, @NonNull final ILoadListener<T> listener) {
        norneNoSpiceManager.loadData(request, listener);
    }

    @Override
    public <T extends BaseResponse> void execute(final AbsCommand<T> request) {
        // Passes a null listener, so no result or failure is reported to the caller.
        norneNoSpiceManager.execute(request, null);
    }
}
