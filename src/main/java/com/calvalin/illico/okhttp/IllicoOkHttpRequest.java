/*
 * Static helpers that build OkHttp requests and enqueue them on one shared client, handing replies
 * to an IllicoOkHttpCallBack or a plain Callback. Each helper except doGetAbsoluteUri prefixes the
 * configured base path to the given URI. buildRequest then adds parameters, version and language
 * headers, an optional Gson-serialised JSON body and a tag, which cancelRequestsByTag later uses
 * to cancel queued and running calls. Any exception while building or enqueuing shows an error
 * dialog on the given context, and the callback is then never invoked.
 */
package com.calvalin.illico.okhttp;

import android.content.Context;

import com.dynatrace.android.callback.OkCallback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.utils.GsonUtils;
import com.calvalin.illico.utils.MockUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Manage a network connection for making a web request using the OkHttp library.
 */
public class IllicoOkHttpRequest {
    /**
     * Both timeouts are in seconds and are applied only when the shared client is first built.
     */
    private static final int CONNECT_TIMEOUT = 60;
    private static final int SOCKET_TIMEOUT = 60;

    /**
     * Every request body is created with this type, even though buildRequest also adds a
     * form-encoded Content-Type header.
     */
    private static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");

    /**
     * Created lazily and reused by all helpers, so the cookie jar, interceptors and dispatcher are
     * shared across requests.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Sends no body; paramList goes through IllicoUrlBuilder.addParameters.
     */
    public static void doGet(Context context, String uri, Map<String, String> paramList, IllicoOkHttpCallBack okHttpJSONHandlerAsync, Object requestTag) {
        try {
            OkHttpClient okHttpClient = getOkHttpClientInstance();
            Request request = buildRequest(IllicoConfiguration.getInstance().getBasePath() + uri, "GET", paramList, null, requestTag);
            OkCallback.enqueue(okHttpClient.newCall(request), okHttpJSONHandlerAsync);
        } catch (Exception e) {
            DialogUtils.displayExceptionErrorDialog(context, e);
        }
    }

    /**
     * OkHttp rejects a POST without a body, so a null jsonBody makes buildRequest throw and only
     * the error dialog appears.
     */
    public static void doPost(Context context, String uri, Map<String, String> paramList, Object jsonBody, IllicoOkHttpCallBack okHttpJSONHandlerAsync, Object requestTag) {
        try {
            OkHttpClient okHttpClient = getOkHttpClientInstance();
            Request request = buildRequest(IllicoConfiguration.getInstance().getBasePath() + uri, "POST", paramList, jsonBody, requestTag);
            OkCallback.enqueue(okHttpClient.newCall(request), okHttpJSONHandlerAsync);
        } catch (Exception e) {
            DialogUtils.displayExceptionErrorDialog(context, e);
        }
    }

    /**
     * methodName is passed verbatim to OkHttp, which throws for a body on GET or HEAD or for a
     * missing body on POST, PUT or PATCH; both cases end in the error dialog.
     */
    public static void doSpecificCall(Context context, String methodName, String uri, Map<String, String> paramList, Object jsonBody, IllicoOkHttpCallBack okHttpJSONHandlerAsync, Object requestTag) {
        try {
            OkHttpClient okHttpClient = getOkHttpClientInstance();
            Request request = buildRequest(IllicoConfiguration.getInstance().getBasePath() + uri, methodName, paramList, jsonBody, requestTag);
            OkCallback.enqueue(okHttpClient.newCall(request), okHttpJSONHandlerAsync);
        } catch (Exception e) {
            DialogUtils.displayExceptionErrorDialog(context, e);
        }
    }

    /**
     * Same body rule as doPost: a null jsonBody throws.
     */
    public static void doPut(Context context, String uri, Map<String, String> paramList, Object jsonBody, IllicoOkHttpCallBack okHttpJSONHandlerAsync, Object requestTag) {
        try {
            OkHttpClient okHttpClient = getOkHttpClientInstance();
            Request request = buildRequest(IllicoConfiguration.getInstance().getBasePath() + uri, "PUT", paramList, jsonBody, requestTag);
            OkCallback.enqueue(okHttpClient.newCall(request), okHttpJSONHandlerAsync);
        } catch (Exception e) {
            DialogUtils.displayExceptionErrorDialog(context, e);
        }
    }

    /**
     * Always sent without a body.
     */
    public static void doDelete(Context context, String uri, Map<String, String> paramList, IllicoOkHttpCallBack okHttpJSONHandlerAsync, Object requestTag) {
        try {
            OkHttpClient okHttpClient = getOkHttpClientInstance();
            Request request = buildRequest(IllicoConfiguration.getInstance().getBasePath() + uri, "DELETE", paramList, null, requestTag);
            OkCallback.enqueue(okHttpClient.newCall(request), okHttpJSONHandlerAsync);
        } catch (Exception e) {
            DialogUtils.displayExceptionErrorDialog(context, e);
        }
    }

    /**
     * Takes a full URL and any Callback, so the reply can bypass IllicoOkHttpCallBack's parsing
     * and preference updates.
     */
    public static void doGetAbsoluteUri(Context context, String absoluteUri, Map<String, String> paramList, Callback callback, Object requestTag) {
        try {
            OkHttpClient okHttpClient = getOkHttpClientInstance();
            Request request = buildRequest(absoluteUri, "GET", paramList, null, requestTag);
            OkCallback.enqueue(okHttpClient.newCall(request), callback);
        } catch (Exception e) {
            DialogUtils.displayExceptionErrorDialog(context, e);
        }
    }

    private static OkHttpClient getOkHttpClientInstance() {
        // Built once, so the timeouts, cookie handler and mock-mode check are read only on the
        // first call.
        if (okHttpClient == null) {
            // Cookies are kept through whatever CookieHandler is the default when the client is
            // built.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS)
                    .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()))
                    .addInterceptor(new LoggingCookieInterceptor());
            // Added after the logging interceptor, so it runs inside it in the chain.
            if (MockUtils.isMockMode) {
                builder.addInterceptor(new MockUtils.MockInterceptor());
            }

            okHttpClient = builder.build();
        }

        return okHttpClient;
    }

    private static Request buildRequest(String absoluteUri, String methodType, Map<String, String> paramList, Object jsonBody, Object requestTag) {
        // Parameters are merged into the URL before the OkHttp request exists.
        IllicoUrl.IllicoUrlBuilder builder = new IllicoUrl.IllicoUrlBuilder(absoluteUri);
        builder.addParameters(paramList);
        // The Accept header appends the configured version after "version=", and the language
        // comes from the application's display language.
        return new Request.Builder()
                .url(builder.build().getUrl()).addHeader("Accept", "application/json;version="+IllicoConfiguration.getInstance().getVersion())
                .addHeader("Accept-Language", IllicoApplication.getDisplayLanguage())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .method(methodType, jsonBody == null ? null : RequestBody.create(MEDIA_TYPE_JSON, GsonUtils.getGson().toJson(jsonBody)))
                .tag(requestTag)
                .build();
    }

    public static void cancelRequestsByTag(Object tag) {
        // Queued calls are checked before running ones. Tags are compared with equals, so a String
        // tag such as a presenter's getIllicoOkHttpRequestTag matches by value.
        for (Call call : getOkHttpClientInstance().dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }

        for (Call call : getOkHttpClientInstance().dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
    }

    private static class LoggingCookieInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Passes the request on and returns the response unmodified.
            Request request = chain.request();

            System.nanoTime();

            Response response = chain.proceed(request);
            System.nanoTime();

            return response;
        }
    }

    /* Interface for classes that issue requests through IllicoOkHttpRequest */
    public interface PresenterInterface {
        /**
         * Supplies what a request helper needs: a tag for cancelRequestsByTag, a URI to append to
         * the base path, a context for dialogs, the Gson type and a parsing callback.
         */
        String getIllicoOkHttpRequestTag();
        String getRelativeUri();
        Context getContext();
        Type getJsonType();
        IllicoOkHttpCallBack getIllicoOkHttpCallBack();
    }
}
