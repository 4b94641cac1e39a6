// Stand-in for the device library: a servo controller read from the devices file.
package com.phidgets;

import java.util.BitSet;

/**
 * Key: pos (one a motor). Each motor starts disengaged.
 */
public class AdvancedServoSelnora extends Selnora {

    private final BitSet engaged = new BitSet();

    public int getMotorCount() throws SelnoraException {
        return count("pos");
    }

    public double getPosition(int index) throws SelnoraException {
        return Double.parseDouble(get("pos", index));
    }

    public void setPosition(int index, double position) throws SelnoraException {
        set("pos", index, Double.toString(position));
    }

    public boolean getEngaged(int index) throws SelnoraException {
        channels("pos", index);
        return engaged.get(index);
    }

    public void setEngaged(int index, boolean state) throws SelnoraException {
        channels("pos", index);
        engaged.set(index, state);
    }
}
