/*
 * Gson target whose rates BalanceTest multiplies by the balance for the rub and usd lines.
 */
package com.telrovik.mobileincome.api.model;

/**
 * What one coin is worth in roubles and in dollars.
 */
public class Currency {

    private float rub;
    private float usd;

    public float getRub() {
        return rub;
    }

    public float getUsd() {
        return usd;
    }
}
