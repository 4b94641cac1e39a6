// Stand-in for the device library: the devices are the lines of the devices file.
package com.phidgets;

import com.phidgets.event.AttachEvent;
import com.phidgets.event.AttachListener;
import com.phidgets.event.DetachEvent;
import com.phidgets.event.DetachListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports the devices: an attach event for each line when it opens and for each added line, a
 * detach event for each removed line.
 */
public class Manager {

    private final List<AttachListener> attachListeners = new CopyOnWriteArrayList<>();
    private final List<DetachListener> detachListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Selnora> devices = new HashMap<>();
    private Timer timer;

    public void addAttachListener(AttachListener listener) {
        attachListeners.add(listener);
    }

    public void removeAttachListener(AttachListener listener) {
        attachListeners.remove(listener);
    }

    public void addDetachListener(DetachListener listener) {
        detachListeners.add(listener);
    }

    public void removeDetachListener(DetachListener listener) {
        detachListeners.remove(listener);
    }

    /** Host, port and password are not used: every device is on this machine. */
    public void open(String host, int port, String password) throws SelnoraException {
        timer = Devices.poll(this::poll);
    }

    public void close() throws SelnoraException {
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    /*-------------------------------------------
         Sondeo: líneas quitadas y añadidas
    ---------------------------------------------*/
    private void poll() {
        Map<Integer, Selnora> lines = Devices.read();
        for (Iterator<Selnora> it = devices.values().iterator(); it.hasNext();) {
            Selnora device = it.next();
            if (!lines.containsKey(device.serial)) {
                it.remove();
                device.attached = false;
                for (DetachListener listener : detachListeners)
                    listener.detached(new DetachEvent(device));
            }
        }
        for (Selnora device : lines.values()) {
            if (!devices.containsKey(device.serial)) {
                devices.put(device.serial, device);
                device.attached = true;
                for (AttachListener listener : attachListeners)
                    listener.attached(new AttachEvent(device));
            }
        }
    }
}
