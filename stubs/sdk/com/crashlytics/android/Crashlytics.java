package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which no registry serves: Fabric.with takes it and reports
 * nothing.
 */
public class Crashlytics {
}
