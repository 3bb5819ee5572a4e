/*
 * Holds the app's custom push-service permission name as a string constant.
 */
package com.valritia.productions.gardenworld.maap;

public final class Manifest {
    public static final class permission {
        public static final String maap="getui.permission.GetuiService.com.valritia.productions.gardenworld.maap";
    }
}
