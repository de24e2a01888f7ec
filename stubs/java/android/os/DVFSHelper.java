// Stand-in for the device's CPU frequency booster, which the host's framework jar lacks.
// It answers as a device without a booster: no frequency is known, and acquire does nothing.
package android.os;

import android.content.Context;

public class DVFSHelper {

    public DVFSHelper(Context context, int type, long timeout) {
    }

    public int getApproximateCPUFrequencyByPercentOfMaximum(float percent) {
        return 0;
    }

    public void addExtraOption(String name, int value) {
    }

    public void acquire(int timeout) {
    }
}
