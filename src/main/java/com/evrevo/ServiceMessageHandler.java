package com.evrevo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrevo.ui.AuthState;

/**
 * Runs the PIN screen on the main thread (what 1 backup, 2 restore) and stores its answer:
 * 3 = PIN accepted, 4 = the user declined; 0 (PIN not accepted yet) is ignored.
 */
class ServiceMessageHandler extends Handler {
    final smlNpsService service;

    ServiceMessageHandler(smlNpsService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
                service.startUserAuthActivity(msg.what);
                break;
            case 3: {
                AuthState authState = (AuthState) msg.obj;
                smlNpsService.setAuthKey(authState.getPassword());
                // The restore screen installs the key itself before checking it; a backup key is
                // derived here from the PIN entered twice. Like the key getters, a missing native
                // key library is caught.
                if (authState.getAction() == 1) {
                    try {
                        smlModelDefine.setKey(smlModelDefine.generatePbkdf2Key(authState.getPassword()));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                smlNpsService.setInputRequested(false);
                break;
            }
            case 4:
                smlNpsService.setAuthKey("");
                smlNpsService.setInputRequested(false);
                break;
        }
    }
}
