/*
 * Builds one velocity row per motor and then one read-only box per input once the device is
 * attached. Velocities are pushed to the device from the spinners and read back into labels by
 * refresh, while inputs follow the device through the change listener. The spinners themselves are
 * never written from the device, so they hold the last value chosen here.
 */
package org.selnora.MotorControl;

import com.phidgets.MotorControlSelnora;
import com.phidgets.SelnoraException;

import org.selnora.SelnoraPanel;
import org.selnora.listeners.MCInputChangeListener;

/**
 * Panel of a motor controller: per motor a velocity field from -100 to 100 that sets it and the
 * velocity the device reports; its inputs.
 */
public class MotorControl extends SelnoraPanel<MotorControlSelnora> {

    private javax.swing.JSpinner[] velocitySpn;
    private javax.swing.JLabel[] velocityLbl;
    private javax.swing.JCheckBox[] inputChk;

    public MotorControl() {
        super(new MotorControlSelnora());
    }

    protected void initRows() throws SelnoraException {
        int count = device.getMotorCount();
        velocitySpn = new javax.swing.JSpinner[count];
        velocityLbl = new javax.swing.JLabel[count];
        for (int i = 0; i < count; i++) {
            final int index = i;
            // The model starts at 0.0 with bounds -100 to 100 and a step of 1, so the arrows and
            // typed values are kept inside that range.
            velocitySpn[i] = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0.0, -100.0, 100.0, 1.0));
            // Fires on every value change, one arrow step included, and each change sends a
            // velocity; the cast works because the model was built from doubles.
            velocitySpn[i].addChangeListener(evt -> call(() -> device.setVelocity(index, (Double)velocitySpn[index].getValue())));
            velocityLbl[i] = new javax.swing.JLabel();
            addRow("Motor " + i + " Velocidad:", velocitySpn[i], velocityLbl[i]);
        }
        inputChk = new javax.swing.JCheckBox[device.getInputCount()];
        for (int i = 0; i < inputChk.length; i++) {
            inputChk[i] = new javax.swing.JCheckBox();
            // Disabled because the box only mirrors the input state.
            inputChk[i].setEnabled(false);
            inputChk[i].setSelected(device.getInputState(i));
            addRow("Entrada " + i, inputChk[i]);
        }
        // Added after the input boxes exist, since the listener takes the array as a whole.
        device.addInputChangeListener(new MCInputChangeListener(inputChk));
    }

    protected void refresh() throws SelnoraException {
        // Only the labels are refreshed; a velocity of 20 shows as "20.0".
        for (int i = 0; i < velocityLbl.length; i++)
            velocityLbl[i].setText(String.valueOf(device.getVelocity(i)));
    }
}
