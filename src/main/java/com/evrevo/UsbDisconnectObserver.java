/*
 * Watches USB uevents and calls the service's onUsbDisconnected each time USB_STATE reads
 * DISCONNECTED; other states do nothing.
 */
package com.evrevo;

import android.os.UEventObserver;

class UsbDisconnectObserver extends UEventObserver {
    final smlNpsService service;

    UsbDisconnectObserver(smlNpsService service) {
        this.service = service;
    }

    @Override
    public void onUEvent(UEventObserver.UEvent event) {
        if ("DISCONNECTED".equals(event.get("USB_STATE"))) {
            service.onUsbDisconnected();
        }
    }
}
