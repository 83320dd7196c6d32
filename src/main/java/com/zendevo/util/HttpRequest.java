/*
 * Sends the camera module's add, list, account-change and delete requests to the server. Each
 * public method fills an ordered form and hands it to post. post signs the form, starts one new
 * thread per request to run send, and posts the outcome back through MAIN. Only the list request
 * unwraps its reply; the others pass on the raw reply text.
 */
package com.zendevo.util;

import android.os.Handler;
import android.os.Looper;

import com.elvavik.icareall.utils.MD5Util;
import com.elvavik.icareall.utils.StringTool;
import com.elvavik.icareall.utils.ValueUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import zuo.biao.library.interfaces.OnHttpResponseListener;

/**
 * The camera module's server calls: a signed form POSTed on a worker thread; the listener gets, on
 * the main thread, the request code and the reply's JSON (for a list, its data array), or the
 * exception.
 */
public class HttpRequest {
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread called
     * post.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void addZendevoCamera(String gwmac, String uid, String account, String password, String name,
                                        String phonemac, OnHttpResponseListener listener) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("gwmac", gwmac);
        form.put("uid", uid);
        form.put("account", account);
        form.put("password", password);
        form.put("name", name);
        form.put("phonemac", phonemac);
        // Fixed request code 52 identifies this reply in the listener; modify uses 55 and delete
        // uses 56.
        post(ValueUtil.ADD_ZENDEVO_URL, form, 52, false, listener);
    }

    public static void getZendevoCameraList(String gwmac, int pageNum, int range, int requestCode, String phonemac,
                                            OnHttpResponseListener listener) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("gwmac", gwmac);
        form.put("pagenum", String.valueOf(pageNum));
        form.put("range", String.valueOf(range));
        form.put("phonemac", phonemac);
        // The list call takes its request code from the caller and is the only one posted with
        // list set, so its listener gets the data array.
        post(ValueUtil.GET_ZENDEVO_LIST_URL, form, requestCode, true, listener);
    }

    public static void modifyZendevoCameraAccount(String uid, String account, String password, String newAccount,
                                                  String newPassword, String phonemac, OnHttpResponseListener listener) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("uid", uid);
        form.put("account", account);
        form.put("password", password);
        form.put("newAccount", newAccount);
        form.put("newPassword", newPassword);
        form.put("phonemac", phonemac);
        post(ValueUtil.MODIFY_ZENDEVO_ACCOUNT_URL, form, 55, false, listener);
    }

    public static void deleteZendevoCamera(String gwmac, String uid, String phonemac, OnHttpResponseListener listener) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("gwmac", gwmac);
        form.put("uid", uid);
        form.put("phonemac", phonemac);
        post(ValueUtil.DELETE_ZENDEVO_URL, form, 56, false, listener);
    }

    private static void post(final String url, final Map<String, String> form, final int requestCode,
                             final boolean list, final OnHttpResponseListener listener) {
        // The vcode is the MD5 of the encoded form without itself. The LinkedHashMap keeps
        // insertion order, so re-encoding gives the same fields in the same order with vcode last.
        // The put also changes the caller's map.
        String body = StringTool.insteans().getRequestData(form, "utf-8").toString();
        form.put("vcode", MD5Util.MD5Encode(body, "utf-8"));
        final String signed = StringTool.insteans().getRequestData(form, "utf-8").toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                Exception error = null;
                try {
                    json = send(url, signed);
                    // If parsing fails, the catch runs after json already holds the raw reply, so
                    // the listener can get both that text and the exception.
                    JsonElement reply = list ? JsonParser.parseString(json) : null;
                    // Only a JSON object with a data member is unwrapped; an array, or an object
                    // without data, passes through as the full reply text.
                    if (reply != null && reply.isJsonObject() && ((JsonObject) reply).has("data")) {
                        json = ((JsonObject) reply).get("data").toString();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final String result = json;
                final Exception e = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener, as FList.delete passes, drops the result.
                        if (listener != null) {
                            listener.onHttpResponse(requestCode, result, e);
                        }
                    }
                });
            }
        }, "zendevo-http").start();
    }

    private static String send(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each give up after 10 s, and a timeout reaches the listener
            // as its exception.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("utf-8"));
            }
            // Any status but 200 becomes an IOException carrying the code, so the body of an error
            // reply is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return bytes.toString("utf-8");
        } finally {
            // Runs after success or failure, releasing the connection.
            conn.disconnect();
        }
    }
}
