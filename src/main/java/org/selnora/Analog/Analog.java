/*
 * Lays out one row per analog output after the device is attached, then lets the shared timer
 * refresh the enable boxes and voltage labels from the device. Each of the three arrays is indexed
 * by output number and filled together in initRows, which runs before the first refresh. Writes go
 * through call, so a device error opens the error dialog instead of being thrown.
 */
package org.selnora.Analog;

import com.phidgets.AnalogSelnora;
import com.phidgets.SelnoraException;

import org.selnora.SelnoraPanel;

/**
 * Panel of an analog output board: per output a voltage field (Enter sets it), an enable box and
 * the voltage the device reports.
 */
public class Analog extends SelnoraPanel<AnalogSelnora> {

    private javax.swing.JTextField[] voltageTxt;
    private javax.swing.JCheckBox[] enabledChk;
    private javax.swing.JLabel[] voltageLbl;

    public Analog() {
        super(new AnalogSelnora());
    }

    protected void initRows() throws SelnoraException {
        int count = device.getOutputCount();
        voltageTxt = new javax.swing.JTextField[count];
        enabledChk = new javax.swing.JCheckBox[count];
        voltageLbl = new javax.swing.JLabel[count];
        for (int i = 0; i < count; i++) {
            final int index = i;
            voltageTxt[i] = new javax.swing.JTextField(6);
            // Enter parses the field as a double and sends it to this row's output only; nothing
            // is sent while typing.
            voltageTxt[i].addActionListener(evt -> call(() -> device.setVoltage(index, Double.parseDouble(voltageTxt[index].getText()))));
            enabledChk[i] = new javax.swing.JCheckBox("Habilitada");
            enabledChk[i].addActionListener(evt -> call(() -> device.setEnabled(index, enabledChk[index].isSelected())));
            voltageLbl[i] = new javax.swing.JLabel();
            addRow("Salida " + i + " Voltaje (V):", voltageTxt[i], enabledChk[i], voltageLbl[i]);
        }
    }

    protected void refresh() throws SelnoraException {
        for (int i = 0; i < voltageLbl.length; i++) {
            enabledChk[i].setSelected(device.getEnabled(i));
            // The unit is appended, so a reported 1.5 is shown as "1.5 V".
            voltageLbl[i].setText(device.getVoltage(i) + " V");
        }
    }
}
