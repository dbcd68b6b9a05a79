package com.personagraph.api;

/**
 * Stand-in for Personagraph's settings, which no registry serves: PGAgent.init logs them.
 */
public class PGSettings {

    /**
     * getInstance always returns this one shared, mutable object.
     */
    private static final PGSettings instance = new PGSettings();

    public int sensors;
    public PGSensorState appSensorState;

    public static PGSettings getInstance() {
        return instance;
    }
}
