/*
 * Shows one non-cancelable permission-denied dialog per activity and carries out the follow-up
 * that the denial type calls for. getInstance hands out one helper tied to the asking activity and
 * replaces it when a different activity asks. showPermissionDialog builds the dialog on first use;
 * on later calls it rewrites the text and button handler of the same dialog before showing it
 * again. The button finishes the activity, opens this app's system settings page, or only closes
 * the dialog, depending on the type. The activity is held weakly, so the show and click paths
 * first check that it is still alive.
 */
package com.uc108.mobile.ctpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class PermissionDialogUtil {

	/**
	 * Helper for the activity whose hash text is in currentActivityName; volatile so the
	 * double-checked creation in getInstance publishes a fully built object.
	 */
	private volatile static PermissionDialogUtil mInstance;
	private WeakReference<Activity> mActivity;
	/**
	 * Built once per helper and reused; its content is the inflated layout that
	 * updatePermissionDialog searches for its views.
	 */
	private AlertDialog dialog;// 弹框
    private AlertDialog.Builder builder;
    
    /**
     * In the UNNECESSARY_RATIONALE branch, the settings page is not opened when the activity is
     * this class or a subclass of it.
     */
    private String activityName = "com.uc108.mobile.runtime.AppActivity";
    
    /**
     * Hash code, as text, of the activity the current helper was made for; getInstance compares
     * the caller's hash against it.
     */
    private static String currentActivityName;

	private PermissionDialogUtil(Activity activity) {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		if (mActivity != null) {

			mActivity.clear();
			mActivity = null;
		}
		
		currentActivityName = activity.hashCode()+"";
		mActivity = new WeakReference<Activity>(activity);
	}

	public static PermissionDialogUtil getInstance(Activity activity) {

		// A different activity drops the helper, e.g. with "123" stored, a call whose activity
		// hashes to 456 gets a new helper with no dialog, built on that activity.
		String activityName = activity.hashCode() + "";
		if (!TextUtils.equals(activityName, currentActivityName)) {
			mInstance = null;
		}

		if (mInstance == null) {
			synchronized (PermissionDialogUtil.class) {
				if (mInstance == null) {
					mInstance = new PermissionDialogUtil(activity);
				}
			}
		}

		return mInstance;
	}

	public void showPermissionDialog(final PermissionHelper.DialogType type,String permission) {

		// Returns without showing anything once the activity has been collected, since the dialog
		// needs it as its context.
		if (mActivity == null || mActivity.get() == null)
			return;

		if (dialog == null) {
			createPermissionDialog(type,permission);
		} else {
			// Reuse replaces the text and the button listener, so the type and permission of this
			// call, not the first one, decide what the button does.
			updatePermissionDialog(type,permission);
		}
		dialog.show();
	}

	private void updatePermissionDialog(final PermissionHelper.DialogType type,String permission) {

        // Found through the dialog because createPermissionDialog set the inflated layout as its
        // view.
        Button btn = (Button) dialog.findViewById(R.id.btn_positive);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvDescription = (TextView) dialog.findViewById(R.id.tv_description);

		tvTitle.setText("权限获取失败");
        // Both FAIL types say the app cannot work normally without the permission; the RATIONALE
        // types tell the user to turn it on in system settings.
        if (type == PermissionHelper.DialogType.NECESSARY_FAIL || type == PermissionHelper.DialogType.UNNECESSARY_FAIL) {
            tvDescription.setText(String.format("您拒绝了%s权限" +
                    "，无法正常使用", permission));
        } else {
            tvDescription.setText(String.format("您拒绝了%s权限，请到系统设置开启权限", permission));
			
        }
		
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {

                dialog.dismiss();
                 
				// Each exit, this early one included, reports the click to Sensors Analytics
				// before leaving.
				if (mActivity.get() == null) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}

				if (type == PermissionHelper.DialogType.NECESSARY_FAIL) {
					dialog.dismiss();
					mActivity.get().finish();
				} else if (type == PermissionHelper.DialogType.NECESSARY_RATIONALE) {
					dialog.dismiss();
					openSystemSettings();
					mActivity.get().finish();
				} else if (type == PermissionHelper.DialogType.UNNECESSARY_FAIL) {
					dialog.dismiss();
				} else if (type == PermissionHelper.DialogType.UNNECESSARY_RATIONALE) {
					dialog.dismiss();
					try {
	                    // If the class cannot be loaded, the exception is caught and settings are
	                    // not opened.
	                    Class<?> clazz = Class.forName(activityName);
	                    if (!clazz.isAssignableFrom(mActivity.get().getClass())) {
	                      openSystemSettings();
	                    }
                    } catch (Exception e) {
	                    e.printStackTrace();
                    }
					
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				
			}
		});

	}

	private void createPermissionDialog(final PermissionHelper.DialogType type,String permission) {

		// Needs a live activity; this is only reached after showPermissionDialog has checked it.
		builder = new AlertDialog.Builder(mActivity.get(), R.style.DialogTheme);
		View view = LayoutInflater.from(mActivity.get()).inflate(R.layout.tcy_layout_dialog, null);
		builder.setView(view);

        Button btn = (Button) view.findViewById(R.id.btn_positive);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
		tvTitle.setText("权限获取失败");
        if (type == PermissionHelper.DialogType.NECESSARY_FAIL || type == PermissionHelper.DialogType.UNNECESSARY_FAIL) {
            tvDescription.setText(String.format("您拒绝了%s权限" +
                    "，无法正常使用", permission));
        } else {
            tvDescription.setText(String.format("您拒绝了%s权限，请到系统设置开启权限", permission));
        }
        dialog = builder.create();
        // With both cancel paths off, the button is the only way to close the dialog, so its type
        // action always runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

            	dialog.dismiss();
                if (mActivity.get() == null) {
                	SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // NECESSARY_FAIL ends the activity, NECESSARY_RATIONALE opens settings and then
                // ends it, and UNNECESSARY_FAIL only closes the dialog.
                if (type == PermissionHelper.DialogType.NECESSARY_FAIL) {
                	dialog.dismiss();
                	mActivity.get().finish();
                } else if (type == PermissionHelper.DialogType.NECESSARY_RATIONALE) {
                	dialog.dismiss();
                    openSystemSettings();
                    mActivity.get().finish();
                } else if (type == PermissionHelper.DialogType.UNNECESSARY_FAIL) {
                	dialog.dismiss();
                } else if (type == PermissionHelper.DialogType.UNNECESSARY_RATIONALE) {
                	dialog.dismiss();
                    try {
	                    Class<?> clazz = Class.forName(activityName);
	                    if (!clazz.isAssignableFrom(mActivity.get().getClass())) {
	                    	openSystemSettings();
	                    }
                    } catch (Exception e) {
	                    e.printStackTrace();
                    }
                    
                }
                
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

	}

	public void openSystemSettings() {

		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Addresses this app's details page as package plus package name; NEW_TASK lets the
		// settings screen start in its own task. Each caller checks that the activity is alive
		// first.
		Uri uri = Uri.fromParts("package", mActivity.get().getPackageName(), null);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.get().startActivity(intent);
	}

}
