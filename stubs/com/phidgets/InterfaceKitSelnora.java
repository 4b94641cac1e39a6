// Stand-in for the device library: an interface kit read from the devices file.
package com.phidgets;

import com.phidgets.event.InputChangeListener;

/**
 * Keys: in and out (0/1), sensor (raw 0-4095).
 */
public class InterfaceKitSelnora extends Selnora {

    public int getInputCount() throws SelnoraException {
        return count("in");
    }

    public int getOutputCount() throws SelnoraException {
        return count("out");
    }

    public int getSensorCount() throws SelnoraException {
        return count("sensor");
    }

    public boolean getInputState(int index) throws SelnoraException {
        return bit(get("in", index));
    }

    public boolean getOutputState(int index) throws SelnoraException {
        return bit(get("out", index));
    }

    public void setOutputState(int index, boolean state) throws SelnoraException {
        set("out", index, state ? "1" : "0");
    }

    public int getSensorRawValue(int index) throws SelnoraException {
        return Integer.parseInt(get("sensor", index).trim());
    }

    public void addInputChangeListener(InputChangeListener listener) {
        inputChangeListeners.add(listener);
    }
}
