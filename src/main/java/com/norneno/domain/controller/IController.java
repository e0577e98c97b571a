/*
 * Contract for controllers. attach and detach bracket their use, execute runs a command with or
 * without a listener, and clearCache drops either all cached data or the data of one response
 * class.
 */
package com.norneno.domain.controller;

import android.content.Context;

import com.norneno.data.ws.response.BaseResponse;
import com.norneno.domain.background.ILoadListener;
import com.norneno.domain.command.AbsCommand;

interface IController {

    void attach(Context context);

    void detach();

    void clearCache();

    <T extends BaseResponse> void execute(AbsCommand<T> request);

    <T extends BaseResponse> void execute(AbsCommand<T> request, ILoadListener<T> loadListener);

    <T extends BaseResponse> void clearCache(Class<T> responseClass);
}
