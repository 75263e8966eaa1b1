/*
 * Carries a province, a city and, optionally, one of the city's districts, each as an id and a
 * name, plus a spell name. ProfileApi.getMyLocationForRequestHeader returns this type for the
 * user's place, and UserCity holds its districts as instances of it. Every field starts out null
 * and is filled through the setters.
 */
package com.uc108.mobile.api.profile.bean;

import java.io.Serializable;

/**
 * A place: a city and, where it has them, one of its districts.
 */
public class UserDistrict implements Serializable {

    private String provinceID;
    private String provinceName;
    private String cityID;
    private String cityName;
    private String districtID;
    private String districtName;
    private String spellName;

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

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public void setDistrictID(String districtID) {
        this.districtID = districtID;
    }

    public String getSpellName() {
        return spellName;
    }

    public void setSpellName(String spellName) {
        this.spellName = spellName;
    }
}
