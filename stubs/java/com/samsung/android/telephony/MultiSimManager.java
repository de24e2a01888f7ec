// Stand-in for the device's multi-SIM telephony helper, which the host's framework jar lacks.
// It answers as a single-SIM device: one slot, whose operator the framework's TelephonyManager reports,
// and no identity, number or operator in any other slot.
package com.samsung.android.telephony;

import android.telephony.TelephonyManager;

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
        return slot == 0 ? TelephonyManager.getDefault().getNetworkOperator() : "";
    }
}
