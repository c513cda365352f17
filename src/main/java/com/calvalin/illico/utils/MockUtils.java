/*
 * Serves canned JSON from the app's assets in place of server responses. MockInterceptor maps each
 * request's URL path to an asset file, returns its content as a 200 JSON response when there is
 * any, and otherwise lets the request reach the network unchanged.
 */
package com.calvalin.illico.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.calvalin.illico.IllicoApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MockUtils {

    private static final String MOCK_ASSETS_FOLDER = "mock";
    public static boolean isMockMode  = false;

    private static String getMockResponse(String url) throws IOException {

        // A null stream, meaning no asset for this path, yields an empty string, which the
        // interceptor treats as no mock.
        InputStream mockInputStream = getMockResponseInputStream(url);
        String mockResponse = "";

        if (mockInputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mockInputStream));
            try {
                StringBuilder jsonBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which keeps JSON valid but drops line
                    // breaks inside the file.
                    jsonBuilder.append(line);
                }
                mockResponse = jsonBuilder.toString();
            } finally {
                // Closing in finally releases the asset even when readLine throws; that
                // IOException then propagates out of intercept.
                reader.close();
            }
        }

        return mockResponse;
    }

    public static InputStream getMockResponseInputStream(String url) {

        AssetManager manager = IllicoApplication.getAppContext().getAssets();
        try {
            // The path keeps its leading slash, so /api/page maps to the asset mock/api/page.json.
            return manager.open(MOCK_ASSETS_FOLDER + url + ".json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This interceptor simulates the web server by redirecting the requests to the mock json files
     * under the assets folder, and lets the request through when no mock file is found
     */
    public static class MockInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();

            // extracting the url & creating the mock json file address based on the server's url logic here
            try {
                URI intendedUrl = new URI(request.url().toString());
                // Only the path is used, so requests that differ only in query string or host
                // share one mock file.
                String mockResponse = getMockResponse(intendedUrl.getPath());

                if (!TextUtils.isEmpty(mockResponse)) {
                    return new Response.Builder()
                            .request(request)
                            .body(ResponseBody.create(MediaType.parse("application/json;charset=UTF-8"), mockResponse))
                            .code(200)
                            .protocol(Protocol.HTTP_1_1)
                            .build();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            return chain.proceed(request);
        }
    }

}
