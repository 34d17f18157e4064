/*
 * Stand-in for OkGo's GET and POST requests (see com.lzy.okgo.OkGo): GET parameters go in the
 * query, POST ones in a form, or in a multipart body when files are added.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class Request<T> {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private final String method;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, List<File>> files = new LinkedHashMap<>();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Request<T> params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public Request<T> addFileParams(String key, List<File> fileList) {
        List<File> list = files.get(key);
        if (list == null) {
            list = new ArrayList<>();
            files.put(key, list);
        }
        list.addAll(fileList);
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request request;
        try {
            request = build();
        } catch (RuntimeException e) {
            deliver(main, callback, null, e);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    String body = response.body() == null ? null : response.body().string();
                    // Any status outside 2xx reaches onError in this stub, while OkGo itself
                    // routes only 404 and 5xx answers to onError and hands the rest to onSuccess.
                    deliver(main, callback, body, response.isSuccessful() ? null
                            : new IOException("HTTP " + response.code()));
                } catch (IOException e) {
                    deliver(main, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private okhttp3.Request build() {
        HttpUrl httpUrl = HttpUrl.get(url);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if ("GET".equals(method)) {
            HttpUrl.Builder query = httpUrl.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
            return builder.url(query.build()).get().build();
        }
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, List<File>> e : files.entrySet()) {
                for (File file : e.getValue()) {
                    // Every file part is sent as application/octet-stream in this stub, whereas
                    // OkGo guesses each file's content type from its name.
                    multipart.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(file, OCTET_STREAM));
                }
            }
            body = multipart.build();
        }
        return builder.url(httpUrl).post(body).build();
    }

    private static void deliver(Handler main, final StringCallback callback, final String body,
                                final Throwable error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                com.lzy.okgo.model.Response<String> response =
                        new com.lzy.okgo.model.Response<>(body, error);
                try {
                    if (error == null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
