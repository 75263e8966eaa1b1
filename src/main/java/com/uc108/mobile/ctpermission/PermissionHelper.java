/*
 * Runs one runtime permission round for an Activity. requestPermissions asks the system only for
 * the missing permissions. The host forwards onRequestPermissionsResult here, and each refusal is
 * sorted by whether the permission is necessary and whether the system will still ask. Exactly one
 * PermissionCallbackAdapter result method is then called, with necessary refusals taking
 * precedence over optional ones; the show methods hand display to PermissionDialogUtil.
 */
package com.uc108.mobile.ctpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for an Activity's runtime permissions and sorts the answer: all granted, a necessary
 * one refused (plainly, or for good), or only optional ones refused. The host forwards its
 * onRequestPermissionsResult here.
 */
public class PermissionHelper {

    /**
     * Selects which dialog PermissionDialogUtil shows; only the two UNNECESSARY values are used in
     * this class.
     */
    public enum DialogType {
        NECESSARY_FAIL, NECESSARY_RATIONALE, UNNECESSARY_FAIL, UNNECESSARY_RATIONALE
    }

    /**
     * Results are matched only on this code, so the host's other permission requests need a
     * different one.
     */
    private static final int REQUEST_CODE = 0x108;

    private final Activity mActivity;
    private final PermissionCallbackAdapter mCallback;

    public PermissionHelper(Activity activity, PermissionCallbackAdapter callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        // Necessary permissions are checked first, then optional ones, in the order all() joins
        // them.
        for (String permission : all()) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, no system dialog appears and success is reported at once.
        if (missing.isEmpty()) {
            mCallback.requestPermissionsSuccess();
        } else {
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** @return true when the result was this helper's request. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // The necessary list is read again at result time, so the sorting follows the adapter's
        // current list.
        List<String> necessary = Arrays.asList(mCallback.getNecessaryPermissions());
        List<String> necessaryFail = new ArrayList<>();
        List<String> necessaryForGood = new ArrayList<>();
        List<String> optionalFail = new ArrayList<>();
        List<String> optionalForGood = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // After a refusal, the system declining to show a rationale means it will not ask
            // again, so the refusal is taken as for good.
            boolean forGood = !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i]);
            if (necessary.contains(permissions[i])) {
                (forGood ? necessaryForGood : necessaryFail).add(permissions[i]);
            } else {
                (forGood ? optionalForGood : optionalFail).add(permissions[i]);
            }
        }
        // Only the most serious group is reported. Example: phone is necessary and refused for
        // good, camera is optional and refused plainly, so
        // requestNecessaryPermissionRationale([phone], []) runs and the camera refusal goes
        // unreported. Empty result arrays reach the success branch.
        if (!necessaryForGood.isEmpty()) {
            mCallback.requestNecessaryPermissionRationale(array(necessaryForGood), array(necessaryFail));
        } else if (!necessaryFail.isEmpty()) {
            mCallback.requestNecessaryPermissionsFail(array(necessaryFail));
        } else if (!optionalForGood.isEmpty()) {
            mCallback.requestUnNecessaryPermissionRationale(array(optionalForGood));
        } else if (!optionalFail.isEmpty()) {
            mCallback.requestUnNecessaryPermissionsFail(array(optionalFail));
        } else {
            mCallback.requestPermissionsSuccess();
        }
        return true;
    }

    public void openSystemSettings() {
        PermissionDialogUtil.getInstance(mActivity).openSystemSettings();
    }

    /** The "optional permission refused" dialog for a feature (e.g. the camera). */
    public void showUnNecessaryFailDialog(String permissionName) {
        PermissionDialogUtil.getInstance(mActivity).showPermissionDialog(DialogType.UNNECESSARY_FAIL, permissionName);
    }

    /** The "optional permission refused for good, open settings" dialog. */
    public void showUnNecessaryRationaleDialog(String permissionName) {
        PermissionDialogUtil.getInstance(mActivity).showPermissionDialog(DialogType.UNNECESSARY_RATIONALE, permissionName);
    }

    private List<String> all() {
        List<String> all = new ArrayList<>(Arrays.asList(mCallback.getNecessaryPermissions()));
        all.addAll(Arrays.asList(mCallback.getUnNecessaryPermissions()));
        return all;
    }

    private static String[] array(List<String> list) {
        return list.toArray(new String[0]);
    }
}
