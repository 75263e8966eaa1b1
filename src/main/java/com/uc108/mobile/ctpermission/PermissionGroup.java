/*
 * Defines constant permission arrays that a PermissionCallbackAdapter can return from its getters;
 * storage pairs read with write and location pairs fine with coarse, so each group is requested
 * together.
 */
package com.uc108.mobile.ctpermission;

import android.Manifest;

/**
 * The runtime permissions the app asks for, in groups.
 */
public class PermissionGroup {

    public static final String[] PERMISSION_PHONE = {Manifest.permission.READ_PHONE_STATE};

    public static final String[] PERMISSION_FILE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
}
