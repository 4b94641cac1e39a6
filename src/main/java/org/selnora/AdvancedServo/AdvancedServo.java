/*
 * Builds the servo rows once SelnoraPanel.init has opened and attached the device, then keeps them
 * in step with it each time the panel's 200 ms timer calls refresh. The three arrays are indexed
 * by motor number and filled together in initRows, so refresh depends on initRows having run
 * first, which init ensures by calling them in that order. A SelnoraException from a row's
 * listener goes through call and appears in the error dialog.
 */
package org.selnora.AdvancedServo;

import com.phidgets.AdvancedServoSelnora;
import com.phidgets.SelnoraException;

import org.selnora.SelnoraPanel;

/**
 * Panel of a servo controller: per motor a position field (Enter sets it), an engage box and the
 * position the device reports.
 */
public class AdvancedServo extends SelnoraPanel<AdvancedServoSelnora> {

    private javax.swing.JTextField[] positionTxt;
    private javax.swing.JCheckBox[] engagedChk;
    private javax.swing.JLabel[] positionLbl;

    public AdvancedServo() {
        super(new AdvancedServoSelnora());
    }

    protected void initRows() throws SelnoraException {
        int count = device.getMotorCount();
        positionTxt = new javax.swing.JTextField[count];
        engagedChk = new javax.swing.JCheckBox[count];
        positionLbl = new javax.swing.JLabel[count];
        for (int i = 0; i < count; i++) {
            final int index = i;
            positionTxt[i] = new javax.swing.JTextField(6);
            // index is a per-row copy of i, so each listener always addresses its own motor; the
            // text is read and parsed only when Enter is pressed.
            positionTxt[i].addActionListener(evt -> call(() -> device.setPosition(index, Double.parseDouble(positionTxt[index].getText()))));
            engagedChk[i] = new javax.swing.JCheckBox("Activado");
            engagedChk[i].addActionListener(evt -> call(() -> device.setEngaged(index, engagedChk[index].isSelected())));
            positionLbl[i] = new javax.swing.JLabel();
            addRow("Motor " + i + " Posición:", positionTxt[i], engagedChk[i], positionLbl[i]);
        }
    }

    protected void refresh() throws SelnoraException {
        for (int i = 0; i < positionLbl.length; i++) {
            // The box is overwritten from the device on every tick, so it shows what the device
            // holds rather than only the last click.
            engagedChk[i].setSelected(device.getEngaged(i));
            // A position of 20 is shown as "20.0", the double's string form.
            positionLbl[i].setText(String.valueOf(device.getPosition(i)));
        }
    }
}
