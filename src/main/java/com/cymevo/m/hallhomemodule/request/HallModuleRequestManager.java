/*
 * Builds the hall home's requests. Each one starts from a fresh map holding the user's city and
 * district names, adds its own fields, and is handed with the listener to CtHttp as a GET or a
 * POST.
 */
package com.cymevo.m.hallhomemodule.request;

import com.cymevo.m.cthttp.CtHttp;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.UserDistrict;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The hall home's server requests. Each sends the user's place (city and district).
 */
public class HallModuleRequestManager {

    /** Reply {"Status":bool,"Data":bool}: whether the located city should be offered a change. */
    public static void getAreaIntervention(BaseListener.Listener<JSONObject> listener) {
        CtHttp.get("hallhome/areaintervention", location(), listener);
    }

    /** Reply {"Status":bool,"Data":[folder, …]}: the home's game folders. */
    public static void getHomeGames(BaseListener.Listener<JSONObject> listener) {
        CtHttp.get("hallhome/games", location(), listener);
    }

    /** Reply {"Status":bool}: the game leaves the named folder of the user's home. */
    public static void removeFolderGame(String folderName, String packageName, BaseListener.Listener<JSONObject> listener) {
        Map<String, String> params = location();
        params.put("folder", folderName);
        params.put("gamePackageName", packageName);
        CtHttp.post("hallhome/removegame", params, listener);
    }

    /**
     * A new HashMap is made on every call, so removeFolderGame can add its keys without touching
     * another request's parameters. The location is also looked up anew each time, so a city
     * change reaches the next request.
     */
    private static Map<String, String> location() {
        UserDistrict district = ApiManager.getProfileApi().getMyLocationForRequestHeader(true);
        Map<String, String> params = new HashMap<>();
        params.put("city", district.getCityName());
        params.put("district", district.getDistrictName());
        return params;
    }
}
