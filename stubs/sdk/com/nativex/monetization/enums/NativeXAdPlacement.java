package com.nativex.monetization.enums;

/**
 * Stand-in for NativeX's ad placements, which no registry serves.
 */
public enum NativeXAdPlacement {
    Main_Menu_Screen
}
