/*
 * Shared base for the plain server requests: runRequest just calls execute, and the two
 * constructors hand the context, database helper and optional useHandler flag to ApiRequest.
 */
package com.midador.request;

import android.content.Context;

import com.midador.common.PracticeDbHelper;

public abstract class BaseRequest extends ApiRequest {

    public BaseRequest(Context context, PracticeDbHelper dbHelper) {
        super(context, dbHelper);
    }

    /**
     * useHandler is passed on to ApiRequest unchanged.
     */
    public BaseRequest(Context context, PracticeDbHelper dbHelper, boolean useHandler) {
        super(context, dbHelper, useHandler);
    }

    @Override
    protected boolean runRequest() {
        return execute();
    }

}
