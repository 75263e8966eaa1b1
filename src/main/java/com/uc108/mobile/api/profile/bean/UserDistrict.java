package com.uc108.mobile.api.profile.bean;

import java.io.Serializable;

/**
 * A place: a city and, where it has them, one of its districts.
 */
public class UserDistrict implements Serializable {

    private String cityName;
    private String districtName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
