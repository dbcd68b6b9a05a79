/*
 * Declares only the enabled sensor state.
 */
package com.personagraph.api;

/**
 * Stand-in for Personagraph's sensor state, which no registry serves.
 */
public enum PGSensorState {
    SENSOR_STATE_ENABLED
}
