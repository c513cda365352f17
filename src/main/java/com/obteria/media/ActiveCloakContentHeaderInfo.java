package com.obteria.media;

/**
 * Information that only the native engine returns.
 */
public class ActiveCloakContentHeaderInfo {
}
