// Stand-in for the device library: a device is a line of the devices file.
package com.phidgets;

import com.phidgets.event.InputChangeEvent;
import com.phidgets.event.InputChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every device. An open device follows its line of the devices file: it is attached while
 * the line is there, its inputs follow the line and its outputs are the device's outputs in this
 * process.
 */
public class Selnora {

    String name;
    int serial;
    int version;
    volatile boolean attached;
    /** Values by key: inputs as last read, outputs shared with the other handles of the device. */
    volatile Map<String, String[]> values = new HashMap<>();
    final List<InputChangeListener> inputChangeListeners = new CopyOnWriteArrayList<>();
    private Timer timer;
    private volatile boolean polled;

    public static String getLibraryVersion() {
        return "Selnora stand-in library 1.0 (devices file)";
    }

    public void open(int serial) throws SelnoraException {
        this.serial = serial;
        polled = false;
        synchronized (Devices.outputs) {
            timer = Devices.poll(this::poll);
        }
    }

    /** Host, port and password are not used: every device is on this machine. */
    public void open(int serial, String host, int port, String password) throws SelnoraException {
        open(serial);
    }

    public void waitForAttachment() throws SelnoraException {
        if (timer == null)
            throw new SelnoraException(1, "Device not opened");
        while (!polled) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new SelnoraException(1, "Interrupted waiting for device " + serial);
            }
        }
        if (!attached)
            throw new SelnoraException(2, "No device with serial " + serial);
    }

    public void close() throws SelnoraException {
        synchronized (Devices.outputs) {
            if (timer != null)
                timer.cancel();
            timer = null;
            attached = false;
        }
    }

    public boolean isAttached() {
        return attached;
    }

    public String getDeviceName() {
        return name;
    }

    public int getSerialNumber() {
        return serial;
    }

    public int getDeviceVersion() {
        return version;
    }

    /*-------------------------------------------
         Sondeo: seguir la línea del dispositivo
    ---------------------------------------------*/
    private void poll() {
        Selnora line = Devices.read().get(serial);
        List<InputChangeEvent> events = new ArrayList<>();
        synchronized (Devices.outputs) {
            // A poll that was already running when the device closed changes nothing.
            if (timer == null)
                return;
            if (line == null) {
                attached = false;
            } else {
                String[] before = values.get("in");
                boolean wasAttached = attached;
                name = line.name;
                version = line.version;
                Map<String, String[]> out = Devices.outputs.computeIfAbsent(serial, s -> new HashMap<>());
                for (String key : Devices.OUTPUT_KEYS)
                    if (line.values.containsKey(key))
                        out.putIfAbsent(key, line.values.get(key));
                line.values.putAll(out);
                values = line.values;
                attached = true;
                String[] in = values.get("in");
                for (int i = 0; in != null && i < in.length; i++)
                    if (!wasAttached || before == null || i >= before.length || bit(before[i]) != bit(in[i]))
                        events.add(new InputChangeEvent(this, i, bit(in[i])));
            }
        }
        polled = true;
        for (InputChangeEvent event : events)
            for (InputChangeListener listener : inputChangeListeners)
                listener.inputChanged(event);
    }

    /*-------------------------------------------
         Canales: número, lectura y escritura
    ---------------------------------------------*/
    static boolean bit(String value) {
        return value.trim().equals("1");
    }

    int count(String key) throws SelnoraException {
        if (!attached)
            throw new SelnoraException(1, "Device not attached");
        String[] channels = values.get(key);
        return channels == null ? 0 : channels.length;
    }

    String[] channels(String key, int index) throws SelnoraException {
        if (index < 0 || index >= count(key))
            throw new SelnoraException(3, "Index out of range: " + key + " " + index);
        return values.get(key);
    }

    String get(String key, int index) throws SelnoraException {
        synchronized (Devices.outputs) {
            return channels(key, index)[index];
        }
    }

    void set(String key, int index, String value) throws SelnoraException {
        synchronized (Devices.outputs) {
            channels(key, index)[index] = value;
        }
    }
}
