/*
 * Lists installed application package names and checks whether one particular package is present.
 * Names are trimmed and lower-cased before use, so the check compares against a lowercase package
 * name.
 */
package com.telrovik.mobileincome.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public static List<String> getInstalledPackages(Context context) {
        List<String> packages = new ArrayList<>();
        // GET_META_DATA makes the package manager load each application's metadata as well,
        // although only the package name is read here.
        List<ApplicationInfo> applicationInfos = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : applicationInfos) {
            String packageName = applicationInfo.packageName;
            // Null or empty package names are skipped, so the list holds no blank entries.
            if (!TextUtils.isEmpty(packageName)) {
                packages.add(packageName.trim().toLowerCase());
            }
        }
        return packages;
    }

    public static boolean hasVkApp(Context context) {
        List<String> installedPackages = getInstalledPackages(context);
        for (String installedPackage : installedPackages) {
            // A linear scan of the whole list, which returns false when nothing is installed or no
            // name matches exactly.
            if ("com.vkontakte.android".equals(installedPackage)) {
                return true;
            }
        }
        return false;
    }

}
