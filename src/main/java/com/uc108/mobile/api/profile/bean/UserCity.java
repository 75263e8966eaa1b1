/*
 * Describes one city of the place list; its values are only read here, as no setters exist.
 */
package com.uc108.mobile.api.profile.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A city of the server's place list with its province and districts (none for a small city).
 */
public class UserCity implements Serializable {
    private String provinceID;
    private String provinceName;
    private String cityID;
    private String cityName;
    private String spellName;
    private List<UserDistrict> districtList;

    public String getProvinceID() {
        return provinceID;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public String getSpellName() {
        return spellName;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it alter this city.
     */
    public List<UserDistrict> getDistrictList() {
        return districtList;
    }
}
