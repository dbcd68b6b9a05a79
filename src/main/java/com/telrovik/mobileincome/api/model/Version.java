/*
 * Gson target for the version reply; LoginTest sets android_version to 13 on the test server to
 * get the outdated dialog, whose store link uses package_name.
 */
package com.telrovik.mobileincome.api.model;

import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("android_version")
    private int androidVersion;
    @SerializedName("package_name")
    private String packageName;

    public int getAndroidVersion() {
        return androidVersion;
    }

    public String getPackageName() {
        return packageName;
    }
}
