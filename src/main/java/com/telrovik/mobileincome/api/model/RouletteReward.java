/*
 * Gson target for the roulette reply: the coins won by one spin.
 */
package com.telrovik.mobileincome.api.model;

public class RouletteReward {

    private float reward;

    public float getReward() {
        return reward;
    }
}
