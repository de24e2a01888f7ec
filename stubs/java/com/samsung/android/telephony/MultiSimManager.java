// Stand-in for the device's multi-SIM telephony helper, which the host's framework jar lacks.
// It answers as a single-SIM device: one slot, and no identity, number or operator in any other slot.
package com.samsung.android.telephony;

public class MultiSimManager {

    public static int getSimSlotCount() {
        return 1;
    }

    public static String getImei(int slot) {
        return "";
    }

    public static String getLine1Number(int slot) {
        return "";
    }

    public static String getNetworkOperator(int slot) {
        return "";
    }
}
