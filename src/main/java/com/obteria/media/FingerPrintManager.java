/*
 * Process-wide singleton that keeps the fingerprint overlay's properties in one map and owns the
 * TextView created last. Property setters and setDeviceId update that view at once when it exists,
 * and createView applies the stored state to a new view. checkStatus combines the visible flag,
 * the device id and the display size that setDisplaySize recorded.
 */
package com.obteria.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * The forensic overlay that shows the device id over the video, and its display properties.
 */
class FingerPrintManager {
    /**
     * Created eagerly, so every caller of getInstance shares one map and one view.
     */
    private static final FingerPrintManager INSTANCE = new FingerPrintManager();

    Handler handler;
    /**
     * Holds an Integer, a Boolean or a String depending on the setter used; each getter checks the
     * type of the stored value before using it.
     */
    private final Map<ActiveCloakPropertyType, Object> properties = new EnumMap<>(ActiveCloakPropertyType.class);
    private String deviceId;
    private TextView view;
    private int displayWidth;
    private int displayHeight;

    static FingerPrintManager getInstance() {
        return INSTANCE;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        if (view != null) {
            view.setText(deviceId);
        }
    }

    /**
     * Each call replaces the remembered view, so later updates reach only the newest one; the text
     * and visibility are copied from the current state.
     */
    TextView createView(Context context) {
        view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(deviceId);
        // An unset visible flag reads as false, so a new view starts GONE until the flag is set to
        // true.
        view.setVisibility(getBooleanProperty(ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    /** The overlay is shown, it has something to show and room to show it. */
    boolean checkStatus() {
        // False until setDisplaySize has given both sides a positive value; for example 1920 by 0
        // still gives false.
        return getBooleanProperty(ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE) && deviceId != null
                && displayWidth > 0 && displayHeight > 0;
    }

    int getIntProperty(ActiveCloakPropertyType type) {
        Object value = properties.get(type);
        // A missing value or one of another type gives 0, so a boolean stored under a key reads
        // back as 0 here.
        return value instanceof Integer ? (Integer) value : 0;
    }

    void setIntProperty(ActiveCloakPropertyType type, int value) {
        properties.put(type, value);
    }

    boolean getBooleanProperty(ActiveCloakPropertyType type) {
        // Comparing from Boolean.TRUE avoids a null check: a missing or non-Boolean value reads as
        // false.
        return Boolean.TRUE.equals(properties.get(type));
    }

    void setBooleanProperty(ActiveCloakPropertyType type, boolean value) {
        properties.put(type, value);
        // Only the visible flag touches the view; other boolean properties are just stored.
        if (view != null && type == ActiveCloakPropertyType.FINGER_PRINT_DISPLAY_VISIBLE) {
            view.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    String getStringProperty(ActiveCloakPropertyType type) {
        Object value = properties.get(type);
        // A missing value or one of another type gives null.
        return value instanceof String ? (String) value : null;
    }

    void setStringProperty(ActiveCloakPropertyType type, String value) {
        properties.put(type, value);
    }
}
