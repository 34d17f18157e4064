/*
 * Stand-in for OkGo's string callback (see com.lzy.okgo.OkGo). onSuccess gets a body of a 2xx
 * answer, onError any other answer or a failed call; onFinish follows either.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }

    public void onFinish() {
    }
}
