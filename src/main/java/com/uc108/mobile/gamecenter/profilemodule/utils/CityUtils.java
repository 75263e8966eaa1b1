/*
 * Tells whether a province name is one of the four municipalities, with or without the trailing 市.
 */
package com.uc108.mobile.gamecenter.profilemodule.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Places: the municipalities are provinces that are one city, whose districts are chosen directly.
 */
public class CityUtils {

    private static final List<String> DIRECTLY_CITIES = Arrays.asList("北京", "上海", "天津", "重庆");

    public static boolean isDirectlyCity(String provinceName) {
        if (provinceName == null) {
            return false;
        }
        // Drops one trailing 市, so "上海市" and "上海" both match; a name without 市 is compared as
        // given.
        String name = provinceName.endsWith("市") ? provinceName.substring(0, provinceName.length() - 1) : provinceName;
        return DIRECTLY_CITIES.contains(name);
    }
}
