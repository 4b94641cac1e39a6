/*
 * Shows a spatial sensor's readings as three groups of labels, one label per axis, in the order
 * acceleration, angular rate, magnetic field. initRows sizes each group from the device's axis
 * count through a shared helper, and refresh rewrites every label on each timer tick. Nothing here
 * sends to the device; the panel only reads.
 */
package org.selnora.Spatial;

import com.phidgets.SelnoraException;
import com.phidgets.SpatialSelnora;

import org.selnora.SelnoraPanel;

/**
 * Panel of a spatial sensor: acceleration, angular rate and magnetic field per axis.
 */
public class Spatial extends SelnoraPanel<SpatialSelnora> {

    private javax.swing.JLabel[] accelerationLbl;
    private javax.swing.JLabel[] angularRateLbl;
    private javax.swing.JLabel[] magneticFieldLbl;

    public Spatial() {
        super(new SpatialSelnora());
    }

    protected void initRows() throws SelnoraException {
        // An axis count of zero yields an empty array and no rows, so refresh's loop for that
        // group does nothing.
        accelerationLbl = addLabels("Aceleración eje ", device.getAccelerationAxisCount());
        angularRateLbl = addLabels("Velocidad angular eje ", device.getGyroAxisCount());
        magneticFieldLbl = addLabels("Campo magnético eje ", device.getCompassAxisCount());
    }

    /**
     * Creates count labels, adds each in its own row titled with the prefix and axis number, and
     * returns them in axis order for refresh.
     */
    private javax.swing.JLabel[] addLabels(String label, int count) {
        javax.swing.JLabel[] labels = new javax.swing.JLabel[count];
        for (int i = 0; i < count; i++) {
            labels[i] = new javax.swing.JLabel();
            addRow(label + i + ":", labels[i]);
        }
        return labels;
    }

    /**
     * Values are shown in the double's string form, for example 0.25 as "0.25".
     */
    protected void refresh() throws SelnoraException {
        for (int i = 0; i < accelerationLbl.length; i++)
            accelerationLbl[i].setText(String.valueOf(device.getAcceleration(i)));
        for (int i = 0; i < angularRateLbl.length; i++)
            angularRateLbl[i].setText(String.valueOf(device.getAngularRate(i)));
        for (int i = 0; i < magneticFieldLbl.length; i++)
            magneticFieldLbl[i].setText(String.valueOf(device.getMagneticField(i)));
    }
}
