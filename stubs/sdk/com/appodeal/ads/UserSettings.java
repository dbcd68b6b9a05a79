package com.appodeal.ads;

/**
 * Stand-in for Appodeal's user settings, which no registry serves: it keeps what is set on it.
 */
public class UserSettings {

    public enum Gender {
        MALE, FEMALE
    }

    public enum Relation {
        SINGLE, DATING, ENGAGED, MARRIED, SEARCHING
    }

    private String vkId;
    private String facebookId;
    private int age;
    private Gender gender;
    private Relation relation;

    public String getVkId() {
        return vkId;
    }

    public UserSettings setVkId(String vkId) {
        this.vkId = vkId;
        return this;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public UserSettings setFacebookId(String facebookId) {
        this.facebookId = facebookId;
        return this;
    }

    public UserSettings setAge(int age) {
        this.age = age;
        return this;
    }

    public UserSettings setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public UserSettings setRelation(Relation relation) {
        this.relation = relation;
        return this;
    }
}
