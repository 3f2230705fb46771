/*
 * parseValue always returns Boolean.TRUE, so the scans' cloud switch is on. The value is typed as
 * Object, so callers must cast it or compare it.
 */
package com.bs.common.ads;

/**
 * Stand-in for the ad SDK's remote configuration, which can't be had here: only the switch that
 * the scans read, always on.
 */
public class AdCustomControl {

    public static class AntivirusSwitch {

        /**
         * Whether the scans may ask the cloud.
         */
        public static Object parseValue() {
            return Boolean.TRUE;
        }
    }
}
