// Stand-in for the device library: a temperature sensor read from the devices file.
package com.phidgets;

/**
 * Key: temp.
 */
public class TemperatureSensorSelnora extends Selnora {

    public int getTemperatureInputCount() throws SelnoraException {
        return count("temp");
    }

    public double getTemperature(int index) throws SelnoraException {
        return Double.parseDouble(get("temp", index));
    }
}
