/*
 * Builds and conditionally shows two location prompts: one suggesting the user switch to a
 * detected city, and one shown when locating failed. The init methods decide whether a prompt is
 * due, and the show methods build the dialog. The show methods also write "already shown" flags
 * into HomeConfigManager and the profile API, so later checks skip the prompt. The change-city
 * prompt is shown only after a server request reports that intervention is needed, and it goes
 * through DialogUtil as a DialogBean rather than being shown directly. Both dialogs ignore outside
 * touches but close on the back key.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;

import java.util.List;

import org.json.JSONObject;

public class CityDialogManager {

    private static final String JSONOBJECT_STATUS = "Status";

    /**
     * Lazy holder idiom: the JVM initialises CityDialogHolder, and so creates the single instance,
     * on the first call here and only once.
     */
    public static CityDialogManager getInstance() {
        return CityDialogHolder.instance;
    }

    private static class CityDialogHolder {
        public static CityDialogManager instance = new CityDialogManager();
    }

    /**
     * Builds the change-city dialog but does not show it. The flags are cleared and set before
     * anything is built, so merely creating this dialog counts as having shown it.
     */
    public Dialog showChangeCityDialog(final Activity context) {
        HomeConfigManager.getInstance().setBooleanValue("need_show_change_city", false);
        ApiManager.getProfileApi().setHasShowedChangeCity(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_intervention_area, null);
        final Button cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        final Button confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);
        final TextView textView = (TextView) contentView.findViewById(R.id.tv_location_city);

        EventUtil.onEvent("location_intervention_show");
        // setCancelable(false) turns off the default back and outside-touch cancelling; the key
        // listener below brings back dismissal for the back key only.
        final Dialog changeCityDialog = new HallAlertDialog.Builder(context).setCancelable(false).setContentView(contentView).create();
        changeCityDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back is consumed by returning true; any other key returns false so the dialog's
                // default handling still runs.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    result = true;
                }
                return result;
            }
        });
        // Two or more entries are combined by getDisplayCurrentCity from the first two only, and a
        // single entry is used as is. A null or empty list leaves the label with just its layout
        // text, because append adds after whatever text is already there.
        List<String> cityList = ApiManager.getProfileApi().getShowCity();
        if (CollectionUtils.isNotEmpty(cityList)) {
            if (cityList.size() > 1) {
                String city = ApiManager.getProfileApi().getDisplayCurrentCity(cityList.get(0), cityList.get(1));
                textView.append(city);
            } else {
                textView.append(cityList.get(0));
            }
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCityDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event name joins the show event with the action, so the analytics record
                // which prompt led to the location picker.
                String from = "location_intervention_show&modify_city";
                EventUtil.onEvent(from);
                ApiManager.getHallApi().showChooseLocationActivity(context);
                changeCityDialog.dismiss();
            }
        });

        return changeCityDialog;
    }

    /**
     * Builds the location-fail dialog without showing it. Setting has_showed_location_fail here is
     * what keeps initLocationFailDialog from offering it a second time.
     */
    public Dialog showLocationFailDialog(final Activity context) {

        HomeConfigManager.getInstance().setBooleanValue("need_show_location_fail", false);
        HomeConfigManager.getInstance().setBooleanValue("has_showed_location_fail", true);
        EventUtil.onEvent("location_fail_show");
        Dialog locationFailDialog = new HallAlertDialog.Builder(context)
                .setCancelable(false)
                .setNegativeButton(R.string.do_not, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.do_set, (dialog, which) -> {
                    String from = "location_fail_show&modify_city";
                    EventUtil.onEvent(from);
                    ApiManager.getHallApi().showChooseLocationActivity(context);
                    dialog.dismiss();
                }).setDescription(R.string.location_fail).create();
        locationFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    result = true;
                }
                return result;
            }
        });
        return locationFailDialog;
    }

    /**
     * Offers the location-fail prompt once, while the device is not located and no city was chosen.
     */
    public void initLocationFailDialog(final Activity context) {
        // All three must hold: no detected city in the list, no city picked by hand, and the
        // prompt never shown before.
        if (ApiManager.getProfileApi().getShowCity().isEmpty() && TextUtils.isEmpty(ApiManager.getProfileApi().getLastChoiceCity())
                && !HomeConfigManager.getInstance().getBooleanValue("has_showed_location_fail", false)) {
            showLocationFailDialog(context).show();
        }
    }

    public void initChangeCityDialog(final Activity context) {
        // The checks run cheapest first, and each one can end the call before any network request:
        // a hand-picked city, the ignore flag from the profile, the prompt already shown, or no
        // detected city.
        if (!TextUtils.isEmpty(ApiManager.getProfileApi().getLastChoiceCity())) {
            return;
        }

        if (ApiManager.getProfileApi().getIsIgnoreDituiCity()) {
            return;
        }

        if(ApiManager.getProfileApi().getHasShowedChangeCity()){
            return;
        }

        List<String> showCity = ApiManager.getProfileApi().getShowCity();

        if(!CollectionUtils.isNotEmpty(showCity)){
            return;
        }

        HallModuleRequestManager.getAreaIntervention(new BaseListener.Listener<JSONObject>() {
            @Override
            public void onError(int code, Exception exception, BaseResponse response) {

            }

            @Override
            public void onSuccess(JSONObject t, BaseResponse response) {
                // optBoolean yields false for a missing key or a non-boolean value, so both Status
                // and Data must be true for the prompt to be queued.
                if (t != null && t.optBoolean(JSONOBJECT_STATUS)) {
                    boolean needIntervention = t.optBoolean("Data");
                    if (needIntervention) {
                        // createDialog delegates to showChangeCityDialog, so the dialog and its
                        // shown flags are produced only when the bean builds its dialog.
                        DialogBean cityInterveneDialog = new DialogBean(DialogBean.DialogType.CITY_INTERVENE, 6, context, true) {
                            @Override
                            public Dialog createDialog() {
                                return showChangeCityDialog(context);
                            }
                        };
                        // DialogUtil decides whether this bean may be shown now; if not, nothing
                        // is shown here.
                        if (DialogUtil.needShowDialog(cityInterveneDialog)) {
                            cityInterveneDialog.showDialog();
                        }
                    }
                }
            }
        });
    }
}
