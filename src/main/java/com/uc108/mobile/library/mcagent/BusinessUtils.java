/*
 * Gives the game engine version fixed in this build as a string constant; every call returns the
 * same value.
 */
package com.uc108.mobile.library.mcagent;

/**
 * Facts of this build of the hall that the business code asks for.
 */
public class BusinessUtils {

    /** Version of the game engine this hall runs its games with. */
    private static final String ENGINE_VERSION = "3";

    public static String getEngineVersion() {
        return ENGINE_VERSION;
    }
}
