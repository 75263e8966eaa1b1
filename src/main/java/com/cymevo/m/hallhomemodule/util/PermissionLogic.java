/*
 * Runs the app's runtime-permission flow and reports back to the caller through Callback.onSuccess
 * once the flow may continue. The constructor loads the user-visible permission labels, then
 * builds a PermissionHelper whose adapter lists the phone and file permissions as necessary and
 * location as optional. The caller must call requestPermissions and forward the activity's
 * permission results to onRequestPermissionsResult. If the necessary permissions are denied, the
 * adapter shows a non-cancelable alert whose confirm button and back key both finish the activity.
 * On the first run on Android M or later, a custom explanation dialog comes before the system
 * request.
 */
package com.cymevo.m.hallhomemodule.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.hallhomemodule.R;
import com.uc108.gamecenter.commonutils.utils.ChannelUtils;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.dialog.HallDialog;
import com.uc108.mobile.ctpermission.PermissionCallbackAdapter;
import com.uc108.mobile.ctpermission.PermissionGroup;
import com.uc108.mobile.ctpermission.PermissionHelper;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.sharedpreferences.CtSharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PermissionLogic {
    private Activity activity;
    private String PREFERENCE_PERMISSION = "PREFERENCE_PERMISSION";
    /**
     * Matched as substrings of full permission names such as
     * android.permission.WRITE_EXTERNAL_STORAGE, and also used as keys of permissionsMap.
     */
    private String PERMISSION_STORAGE = "EXTERNAL_STORAGE";
    private String PERMISSION_PHONEE = "READ_PHONE_STATE";
    private String ISFIRST = "ISFIRST";

    /**
     * Maps the two substring keys to labels from string resources; the alert dialogs use these
     * labels to name the denied permissions.
     */
    private Map<String, String> permissionsMap;
    /**
     * Stays null until requestPermissions runs; the first-run dialog's click handler writes the
     * ISFIRST flag through it.
     */
    private CtSharedPreferencesHelper helper;
    private Callback mCallback;

    private PermissionHelper permissionHelper;

    public PermissionLogic(Activity activity, Callback callback) {
        this.activity = activity;
        mCallback = callback;
        // Fills permissionsMap before the helper is built, so the labels are ready whenever a
        // denial dialog is created.
        generatePermissionsMap();
        init();
    }

    private void init() {

        permissionHelper = new PermissionHelper(activity, new PermissionCallbackAdapter() {

            // 获取必须的权限
            @Override
            public String[] getNecessaryPermissions() {
                // Merges the phone and file permission groups into one array, because the helper
                // takes the necessary permissions as a single list.
                List<String> permissions = new ArrayList<String>();
                permissions.addAll(Arrays.asList(PermissionGroup.PERMISSION_PHONE));
                permissions.addAll(Arrays.asList(PermissionGroup.PERMISSION_FILE));

                String[] permissonsString = new String[permissions.size()];
                permissions.toArray(permissonsString);
                return permissonsString;
            }

            // 获取可选的权限
            @Override
            public String[] getUnNecessaryPermissions() {
                // Location is requested as optional, so its refusal never blocks the flow.
                return PermissionGroup.PERMISSION_LOCATION;
            }

            // 权限请求成功
            @Override
            public void requestPermissionsSuccess() {
                // Records the install event once all necessary permissions are granted, then lets
                // the caller continue.
                trackInstallation();
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
            }

            // 可选的权限处理
            @Override
            public void requestUnNecessaryPermissionRationale(String[] rationale) {
                // An optional permission that needs a rationale does not stop the flow; the caller
                // continues as on success.
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
            }

            /**
             * 可选权限请求失败时回调
             * @param permissions 失败的可选权限
             */
            @Override
            public void requestUnNecessaryPermissionsFail(String[] permissions) {
                // Even if the optional permissions fail, the flow still ends with onSuccess.
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
            }

            /**
             * 必须的权限被拒绝时回调，提示到设置中打开
             */
            @Override
            public void requestNecessaryPermissionRationale(final String[] rationale, final String[] fail) {

                // Records the install event before the blocking dialog appears, so it is logged
                // even though the activity is about to finish.
                trackInstallation();

                // The dialog itself is built only in createDialog, and only if
                // DialogUtil.needShowDialog approves this bean.
                DialogBean dialogBean = new DialogBean(DialogBean.DialogType.PERMISSION_RATIONALE,
                        2, activity) {
                    @Override
                    public Dialog createDialog() {
                        // A set folds both storage permissions (read and write) into one label,
                        // and any permission that matches neither key, such as location, adds
                        // nothing.
                        Set<String> permissionStr = new HashSet<String>();
                        for (String permission : rationale) {
                            if (permission.contains(PERMISSION_PHONEE)) {
                                permissionStr.add(permissionsMap.get(PERMISSION_PHONEE));
                            } else if (permission.contains(PERMISSION_STORAGE)) {
                                permissionStr.add(permissionsMap.get(PERMISSION_STORAGE));
                            }
                        }

                        for (String permission : fail) {
                            if (permission.contains(PERMISSION_PHONEE)) {
                                permissionStr.add(permissionsMap.get(PERMISSION_PHONEE));
                            } else if (permission.contains(PERMISSION_STORAGE)) {
                                permissionStr.add(permissionsMap.get(PERMISSION_STORAGE));
                            }
                        }
                        // Example: with labels A and B the builder holds the prefix, then A和B和;
                        // the replace below removes the trailing 和 so the text reads A和B before
                        // the suffix is added.
                        StringBuilder sb = new StringBuilder();
                        sb.append("请您在设置中打开");
                        for (String string : permissionStr) {
                            sb.append(string).append("和");
                        }
                        sb.replace(sb.length() - 1, sb.length(), "");
                        sb.append("后继续使用同城游");
                        HallAlertDialog.Builder builder = new HallAlertDialog.Builder(activity)
                                .setTitle("提示")
                                .setDescription(sb.toString())
                                .setCancelable(false)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Opens system settings and then finishes the activity, so
                                        // the app must be restarted once the permission has been
                                        // granted.
                                        permissionHelper.openSystemSettings();
                                        activity.finish();
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                });
                        HallDialog dialog = builder.create();
                        // The dialog cannot be cancelled, so this listener handles the back key:
                        // it dismisses the dialog and finishes the activity, and it returns true
                        // so the key is consumed; other keys pass through.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean result = false;
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    activity.finish();
                                    result = true;
                                }
                                return result;
                            }
                        });
                        return dialog;
                    }
                };

                if (DialogUtil.needShowDialog(dialogBean)) {
                    dialogBean.showDialog();
                }
            }

            /**
             * 必须的权限请求失败时回调
             * @param permissions 失败的权限
             */
            @Override
            public void requestNecessaryPermissionsFail(String[] permissions) {

                trackInstallation();

                // Same label building as the rationale dialog, but its button only finishes the
                // activity and does not open settings.
                DialogBean dialogBean = new DialogBean(DialogBean.DialogType.PERMISSION_FAIL,
                        2, activity) {
                    @Override
                    public Dialog createDialog() {
                        Set<String> permissionStr = new HashSet<String>();
                        for (String permission : permissions) {
                            if (permission.contains(PERMISSION_PHONEE)) {
                                permissionStr.add(permissionsMap.get(PERMISSION_PHONEE));
                            } else if (permission.contains(PERMISSION_STORAGE)) {
                                permissionStr.add(permissionsMap.get(PERMISSION_STORAGE));
                            }
                        }

                        StringBuilder sb = new StringBuilder();
                        sb.append("拒绝");
                        for (String string : permissionStr) {
                            sb.append(string).append("和");
                        }
                        sb.replace(sb.length() - 1, sb.length(), "");
                        sb.append("后，您将无法正常使用同城游，请在设置中开启权限");
                        HallAlertDialog.Builder builder = new HallAlertDialog.Builder(activity)
                                .setTitle("提示")
                                .setDescription(sb.toString())
                                .setCancelable(false)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        activity.finish();
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                });
                        HallDialog dialog = builder.create();
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean result = false;
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    activity.finish();
                                    result = true;
                                }
                                return result;
                            }
                        });
                        return dialog;
                    }
                };

                if (DialogUtil.needShowDialog(dialogBean)) {
                    dialogBean.showDialog();
                }
            }
        });
    }

    private void generatePermissionsMap() {
        permissionsMap = new HashMap<String, String>();
        permissionsMap.put(PERMISSION_PHONEE, activity.getResources().getString(R.string.permission_phone));
        permissionsMap.put(PERMISSION_STORAGE, activity.getResources().getString(R.string.permission_storage));
    }

    /**
     * 请求权限
     */
    public void requestPermissions() {
        // The helper is created here, so showPermissionDialog, which uses it, must only be reached
        // through this method.
        helper = new CtSharedPreferencesHelper(PREFERENCE_PERMISSION);

        // The custom dialog is shown only when the app targets API 23 or higher, the device runs M
        // or later, and ISFIRST (true by default) has not yet been cleared; otherwise permissions
        // are requested right away.
        if (activity.getApplicationInfo().targetSdkVersion >= 23 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && helper.getBooleanValue(ISFIRST, true)) {
            showPermissionDialog();
        } else {
            permissionHelper.requestPermissions();
        }
    }

    /**
     * 申请权限结果回调
     * @return true表示处理了回调结果，false表示没处理
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults) {
        // Returns the helper's own verdict on whether the request code belonged to it.
        return permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPermissionDialog(){
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_permission,null,false);
        final Dialog dialog = new Dialog(activity);
        // Looks up the framework's title and divider views by resource name, so they can be hidden
        // before the custom content is set.
        @SuppressWarnings("ResourceType") int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        @SuppressWarnings("ResourceType")  int titleId = activity.getResources().getIdentifier("android:id/title", null, null);
        // The title and divider views are looked up by framework id name and hidden before the
        // custom content is set. Material dialog titles have no divider.
        View titleDivider = dialog.findViewById(dividerId);
        View title = dialog.findViewById(titleId);
        title.setVisibility(View.GONE);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
            titleDivider.setVisibility(View.GONE);
        }
        dialog.setContentView(rootView);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Cancellation is turned off, so the only way out of the dialog is the tvOpen button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        TextView tvOpen = (TextView) rootView.findViewById(R.id.tvOpen);
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                permissionHelper.requestPermissions();
                // The flag is cleared only after the tap, so the explanation dialog is shown again
                // on each request until the user taps open.
                helper.setBooleanValue(ISFIRST,false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 上传安装
     */
    private void trackInstallation() {
        // Analytics failures are caught and printed, so they never break the permission flow.
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", ChannelUtils.getTcyChannel());
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the flow may continue: after success or after any outcome for the optional
     * permissions.
     */
    public interface Callback {
        void onSuccess();
    }
}
