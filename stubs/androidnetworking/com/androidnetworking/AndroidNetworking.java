/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry reachable here
 * serves. It keeps only the members this app calls: post(url) with a JSON body and headers, sent
 * as a real HTTP POST on a background thread, the reply delivered on the main looper.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class AndroidNetworking {

    public static PostRequestBuilder post(String url) {
        return new PostRequestBuilder(url);
    }

    public static class PostRequestBuilder {
        final String url;
        final Map<String, String> headers = new LinkedHashMap<>();
        JSONObject body;

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            this.body = body;
            return this;
        }

        public PostRequestBuilder addHeaders(String name, String value) {
            if (value != null) {
                headers.put(name, value);
            }
            return this;
        }

        /**
         * The tag is dropped, so unlike the library, which can cancel requests by tag, nothing
         * here can cancel a request.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Priority is ignored here, unlike the library, which uses it to order queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }

    public static class Request {
        final PostRequestBuilder builder;

        Request(PostRequestBuilder builder) {
            this.builder = builder;
        }

        /** Posts on a new thread; onResponse or onError then runs on the main looper. */
        public void getAsJSONObject(final JSONObjectRequestListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject reply = new JSONObject(send());
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(reply);
                            }
                        });
                    } catch (final IOException | JSONException e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new ANError(e));
                            }
                        });
                    }
                }
            }, "AndroidNetworking").start();
        }

        private String send() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                OutputStream out = connection.getOutputStream();
                out.write(String.valueOf(builder.body).getBytes("UTF-8"));
                out.close();
                int code = connection.getResponseCode();
                // A non-2xx reply becomes a plain IOException, so the ANError has no error code or
                // body, unlike the library, which fills both.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                return bytes.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        }
    }
}
