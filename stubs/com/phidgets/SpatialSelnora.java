// Stand-in for the device library: a spatial sensor read from the devices file.
package com.phidgets;

/**
 * Keys: accel, gyro, compass (one value an axis).
 */
public class SpatialSelnora extends Selnora {

    public int getAccelerationAxisCount() throws SelnoraException {
        return count("accel");
    }

    public int getGyroAxisCount() throws SelnoraException {
        return count("gyro");
    }

    public int getCompassAxisCount() throws SelnoraException {
        return count("compass");
    }

    public double getAcceleration(int index) throws SelnoraException {
        return Double.parseDouble(get("accel", index));
    }

    public double getAngularRate(int index) throws SelnoraException {
        return Double.parseDouble(get("gyro", index));
    }

    public double getMagneticField(int index) throws SelnoraException {
        return Double.parseDouble(get("compass", index));
    }
}
