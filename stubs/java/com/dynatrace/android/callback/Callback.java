// Stand-in for the Dynatrace agent's instrumentation callbacks: brackets do nothing, I/O calls go straight through.
package com.dynatrace.android.callback;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public final class Callback {

    private Callback() {
    }

    public static void onCreate(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onPostCreate(Activity activity) {
    }

    public static void onPostResume(Activity activity) {
    }

    public static void onClick_ENTER(View view) {
    }

    public static void onClick_EXIT() {
    }

    public static void onItemClick_ENTER(View view, int position) {
    }

    public static void onItemClick_EXIT() {
    }

    public static void onItemSelected_ENTER(View view, int position) {
    }

    public static void onItemSelected_EXIT() {
    }

    public static void onOptionsItemSelected_ENTER(MenuItem item) {
    }

    public static void onOptionsItemSelected_EXIT() {
    }

    public static void restoreCookies() {
    }

    /** Called right after URL.openConnection(); the connection is not connected here. */
    public static void openConnection(URLConnection connection) {
    }

    public static void newInstance(HttpUriRequest request) {
    }

    /**
     * Returns the connection's own stream with nothing measured, whereas the Dynatrace agent uses
     * these calls to time and report the web request.
     */
    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static OutputStream getOutputStream(URLConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    public static int getResponseCode(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode();
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
