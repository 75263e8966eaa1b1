/*
 * Serves as the callback base for PermissionHelper: the two getters tell it which permissions to
 * request, and exactly one of the result methods is called for each answered request.
 */
package com.uc108.mobile.ctpermission;

/**
 * What PermissionHelper asks for and the results it reports; override what you need.
 * "Rationale" results are refusals the system will not ask about again (only settings can
 * grant them); "fail" results are plain refusals.
 */
public class PermissionCallbackAdapter {

    /**
     * Both getters return empty arrays by default, so an unmodified adapter asks for nothing and
     * PermissionHelper reports success at once.
     */
    public String[] getNecessaryPermissions() {
        return new String[0];
    }

    public String[] getUnNecessaryPermissions() {
        return new String[0];
    }

    public void requestPermissionsSuccess() {
    }

    public void requestUnNecessaryPermissionRationale(String[] rationale) {
    }

    public void requestUnNecessaryPermissionsFail(String[] permissions) {
    }

    /**
     * rationale holds the necessary permissions refused for good; fail holds those refused plainly
     * in the same answer.
     */
    public void requestNecessaryPermissionRationale(String[] rationale, String[] fail) {
    }

    public void requestNecessaryPermissionsFail(String[] permissions) {
    }
}
