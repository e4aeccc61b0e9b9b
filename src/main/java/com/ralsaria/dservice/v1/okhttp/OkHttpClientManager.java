/*
 * Sends HTTP requests through one shared OkHttpClient held by a lazily created singleton.
 * postAsynBackString posts a form and calls onBefore on the caller's thread. It then delivers
 * either requestSuccess or requestFailure, followed by onAfter, on the main thread through a
 * Handler on the main looper; a non-2xx status or a failed body read takes the failure path.
 * download streams a response into a file and reports to its listener directly on OkHttp's worker
 * thread, with percentage progress when the length is known.
 */
package com.ralsaria.dservice.v1.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpClientManager {

    private static OkHttpClientManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized keeps two threads from each creating an instance.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /**
     * 异步post表单，结果回调在主线程
     */
    public void postAsynBackString(String url, Map<String, String> params, final MyDataCallBack<String> callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        // Runs synchronously on the calling thread, before the call is queued, not through the
        // main handler.
        callBack.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.requestFailure(request, e);
                        callBack.onAfter();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed on every exit, including the thrown status error.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // Thrown so that the catch below reports a bad status the same way as a
                        // network error.
                        throw new IOException("HTTP " + response.code());
                    }
                    // Read fully on the worker thread while the body is still open; only the
                    // resulting string crosses to the main thread.
                    final String result = body.string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.requestSuccess(result);
                            callBack.onAfter();
                        }
                    });
                } catch (IOException e) {
                    // Reuses onFailure so both kinds of error reach the callback the same way, on
                    // the main thread, followed by onAfter.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * 下载文件到path，回调在下载线程
     */
    public void download(String url, final String path, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failed status closes the response unread and reports onDownloadFailed without
                // creating or touching the file.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed(new IOException("HTTP " + response.code()));
                    return;
                }
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (ResponseBody body = response.body();
                     InputStream is = body.byteStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    // contentLength is -1 when the server sends no length, and in that case no
                    // progress is reported.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Computed in long so large files don't overflow; for example, 1024 of
                            // 4096 bytes gives 25.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed(e);
                    // Returns so that success is never reported after a read or write failure.
                    return;
                }
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnDownloadListener {

        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
