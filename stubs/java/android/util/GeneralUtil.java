// Stand-in for the device's general feature helper, which the host's framework jar lacks.
// It reads the same answer from the framework: whether the telephony service can make voice calls.
package android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GeneralUtil {

    public static boolean isVoiceCapable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.isVoiceCapable();
    }
}
