/*
 * Checks a set of permissions with RxPermissions.isGranted and reports true only if every one is
 * granted.
 */
package com.lanneto.user.utils;

import com.tbruyelle.rxpermissions3.RxPermissions;

public class UserPermissionUtils {

    public static boolean verifyPermission (RxPermissions rxPermissions, String... permissions) {
        boolean isSuccess = true;
        // The loop keeps going after a denial, and the result stays false. For example, one
        // granted and one denied permission gives false. With no permissions passed, the loop
        // never runs and the result is true.
        for (String permission : permissions){
            if (!rxPermissions.isGranted(permission)){
                isSuccess = false;
            }
        }
        return isSuccess;
    }
}
