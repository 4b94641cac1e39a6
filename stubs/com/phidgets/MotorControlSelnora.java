// Stand-in for the device library: a motor controller read from the devices file.
package com.phidgets;

import com.phidgets.event.InputChangeListener;

/**
 * Keys: vel (one a motor) and in (0/1).
 */
public class MotorControlSelnora extends Selnora {

    public int getMotorCount() throws SelnoraException {
        return count("vel");
    }

    public int getInputCount() throws SelnoraException {
        return count("in");
    }

    public boolean getInputState(int index) throws SelnoraException {
        return bit(get("in", index));
    }

    public double getVelocity(int index) throws SelnoraException {
        return Double.parseDouble(get("vel", index));
    }

    public void setVelocity(int index, double velocity) throws SelnoraException {
        set("vel", index, Double.toString(velocity));
    }

    public void addInputChangeListener(InputChangeListener listener) {
        inputChangeListeners.add(listener);
    }
}
