/*
 * Gson target for the balance reply: the coin balance, its history and the Currency rates used to
 * show it in roubles and dollars; fields absent from the reply stay 0 or null.
 */
package com.telrovik.mobileincome.api.model;

import java.util.List;

public class BalanceInfo {

    private float balance;
    private List<BalanceEntry> history;
    private Currency currency;

    public float getBalance() {
        return balance;
    }

    /**
     * Newest first.
     */
    public List<BalanceEntry> getHistory() {
        return history;
    }

    public Currency getCurrency() {
        return currency;
    }

    public static class BalanceEntry {

        private float value;
        private String reason;

        public float getValue() {
            return value;
        }

        public String getReason() {
            return reason;
        }
    }
}
