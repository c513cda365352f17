/*
 * Callback that receives each engine event: its type, three numeric results and a text.
 */
package com.obteria.media;

public interface ActiveCloakEventListener {
    void onEvent(ActiveCloakEventType eventType, long result1, long result2, long result3, String text);
}
