package com.nativex.monetization.enums;

/**
 * Stand-in for NativeX's ad events, which no registry serves.
 */
public enum AdEvent {
    FETCHED, ALREADY_FETCHED, EXPIRED, VIDEO_COMPLETED
}
