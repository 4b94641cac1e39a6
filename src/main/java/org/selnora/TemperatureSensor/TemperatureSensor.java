/*
 * Shows one label per temperature input, sized from the device's input count in initRows and
 * rewritten by refresh on each timer tick.
 */
package org.selnora.TemperatureSensor;

import com.phidgets.SelnoraException;
import com.phidgets.TemperatureSensorSelnora;

import org.selnora.SelnoraPanel;

/**
 * Panel of a temperature sensor: each input's temperature.
 */
public class TemperatureSensor extends SelnoraPanel<TemperatureSensorSelnora> {

    private javax.swing.JLabel[] temperatureLbl;

    public TemperatureSensor() {
        super(new TemperatureSensorSelnora());
    }

    protected void initRows() throws SelnoraException {
        // A count of zero gives no rows and an empty array, which refresh then skips.
        temperatureLbl = new javax.swing.JLabel[device.getTemperatureInputCount()];
        for (int i = 0; i < temperatureLbl.length; i++) {
            temperatureLbl[i] = new javax.swing.JLabel();
            addRow("Temperatura " + i + " (ºC):", temperatureLbl[i]);
        }
    }

    protected void refresh() throws SelnoraException {
        for (int i = 0; i < temperatureLbl.length; i++)
            temperatureLbl[i].setText(String.valueOf(device.getTemperature(i)));
    }
}
