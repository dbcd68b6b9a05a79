package com.nativex.monetization.business.reward;

/**
 * Stand-in for a NativeX reward, which no registry serves.
 */
public class Reward {

    private final double amount;

    public Reward(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }
}
