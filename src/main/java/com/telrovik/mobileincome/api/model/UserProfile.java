/*
 * Gson target for the profile reply: the balance MainActivity shows and the referral code the user
 * copies and shares.
 */
package com.telrovik.mobileincome.api.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    private float balance;
    @SerializedName("referral_code")
    private String referralCode;

    public float getBalance() {
        return balance;
    }

    public String getReferralCode() {
        return referralCode;
    }
}
