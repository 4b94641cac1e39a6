// Stand-in for the device library: an analog output board read from the devices file.
package com.phidgets;

import java.util.BitSet;

/**
 * Key: volt. Each output starts disabled.
 */
public class AnalogSelnora extends Selnora {

    private final BitSet enabled = new BitSet();

    public int getOutputCount() throws SelnoraException {
        return count("volt");
    }

    public double getVoltage(int index) throws SelnoraException {
        return Double.parseDouble(get("volt", index));
    }

    public void setVoltage(int index, double voltage) throws SelnoraException {
        set("volt", index, Double.toString(voltage));
    }

    public boolean getEnabled(int index) throws SelnoraException {
        channels("volt", index);
        return enabled.get(index);
    }

    public void setEnabled(int index, boolean state) throws SelnoraException {
        channels("volt", index);
        enabled.set(index, state);
    }
}
