/*
 * Shows an interface kit in three groups of rows, all inputs first, then all outputs, then all
 * sensors, so components appear in that order. Inputs are seeded once and then followed through
 * the change listener; outputs and sensors are polled by refresh on each timer tick. Each array's
 * length comes from the device's own count, so a count of zero adds no rows and leaves an empty
 * array that the loops skip.
 */
package org.selnora.InterfaceKit;

import com.phidgets.InterfaceKitSelnora;
import com.phidgets.SelnoraException;

import org.selnora.SelnoraPanel;
import org.selnora.listeners.MCInputChangeListener;

/**
 * Panel of an interface kit: its inputs, its outputs (a click sets the output) and its sensors'
 * raw values.
 */
public class InterfaceKit extends SelnoraPanel<InterfaceKitSelnora> {

    private javax.swing.JCheckBox[] inputChk;
    private javax.swing.JCheckBox[] outputChk;
    private javax.swing.JLabel[] sensorLbl;

    public InterfaceKit() {
        super(new InterfaceKitSelnora());
    }

    protected void initRows() throws SelnoraException {
        inputChk = new javax.swing.JCheckBox[device.getInputCount()];
        for (int i = 0; i < inputChk.length; i++) {
            inputChk[i] = new javax.swing.JCheckBox();
            // Disabled so the box only displays the input and cannot be toggled by the user.
            inputChk[i].setEnabled(false);
            // Seeded with the current state, so the box is right before any change event arrives.
            inputChk[i].setSelected(device.getInputState(i));
            addRow("Entrada " + i, inputChk[i]);
        }
        // Registered only after every input box exists, because the listener receives the whole
        // array; refresh never touches inputChk.
        device.addInputChangeListener(new MCInputChangeListener(inputChk));
        outputChk = new javax.swing.JCheckBox[device.getOutputCount()];
        for (int i = 0; i < outputChk.length; i++) {
            final int index = i;
            outputChk[i] = new javax.swing.JCheckBox();
            // A click sends the box's new selected state to that output; refresh then keeps the
            // box matching the device.
            outputChk[i].addActionListener(evt -> call(() -> device.setOutputState(index, outputChk[index].isSelected())));
            addRow("Salida " + i, outputChk[i]);
        }
        sensorLbl = new javax.swing.JLabel[device.getSensorCount()];
        for (int i = 0; i < sensorLbl.length; i++) {
            sensorLbl[i] = new javax.swing.JLabel();
            addRow("Sensor " + i + ":", sensorLbl[i]);
        }
    }

    /**
     * Each tick rewrites the output boxes and sensor labels; a sensor's raw value is shown as a
     * plain integer string.
     */
    protected void refresh() throws SelnoraException {
        for (int i = 0; i < outputChk.length; i++)
            outputChk[i].setSelected(device.getOutputState(i));
        for (int i = 0; i < sensorLbl.length; i++)
            sensorLbl[i].setText(String.valueOf(device.getSensorRawValue(i)));
    }
}
