package com.nativex.monetization.listeners;

/**
 * Stand-in for NativeX's session listener, which no registry serves.
 */
public interface SessionListener {
    void createSessionCompleted(boolean success, boolean offerwallEnabled, String message);
}
