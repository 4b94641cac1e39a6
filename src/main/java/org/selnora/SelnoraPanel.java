package org.selnora;

import com.phidgets.Selnora;
import com.phidgets.SelnoraException;

import java.awt.Toolkit;

/**
 * Window shared by the device panels. setup only stores the connection values; init builds the
 * window, opens the device, waits for it and lays out one row of controls per channel. A timer
 * refreshes the shown values, and closing the window closes the device.
 */
public abstract class SelnoraPanel<D extends Selnora> extends javax.swing.JFrame {

    /** Code that talks to the device; a SelnoraException it throws is shown in the error dialog. */
    protected interface DeviceCall {
        void run() throws SelnoraException;
    }

    //Declaration of variables
    protected D device;
    protected int serialNumber;
    protected String hostSelnora;
    protected int portSelnora;
    protected String passwd;
    private javax.swing.JPanel rowsPnl;
    private javax.swing.Timer refreshTmr;

    protected SelnoraPanel(D device) {
        this.device = device;
    }

    public void setup(int serialNumber, String hostSelnora, int portSelnora, String passwd) {
        this.serialNumber = serialNumber;
        this.hostSelnora = hostSelnora;
        this.portSelnora = portSelnora;
        this.passwd = passwd;
    }

    public void init() {
        rowsPnl = new javax.swing.JPanel(new java.awt.GridLayout(0, 1));
        refreshTmr = new javax.swing.Timer(200, evt -> {
            try {
                refresh();
            } catch (SelnoraException ex) {
                // Stopped first so the timer does not stack one dialog per tick.
                refreshTmr.stop();
                showError(ex);
            }
        });
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(getClass().getSimpleName() + " - Nº de Serie " + serialNumber);
        setIconImage(Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("org/resources/SARLAB32.png")));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        getContentPane().add(rowsPnl);
        call(() -> {
            device.open(serialNumber, hostSelnora, portSelnora, passwd);
            device.waitForAttachment();
            initRows();
            refresh();
            refreshTmr.start();
        });
        pack();
    }

    /** Adds one row per channel from the device's counts. */
    protected abstract void initRows() throws SelnoraException;

    /** Shows the values the device reports. */
    protected abstract void refresh() throws SelnoraException;

    protected void addRow(String label, java.awt.Component... controls) {
        javax.swing.JPanel row = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        row.add(new javax.swing.JLabel(label));
        for (java.awt.Component c : controls)
            row.add(c);
        rowsPnl.add(row);
    }

    protected void call(DeviceCall deviceCall) {
        try {
            deviceCall.run();
        } catch (SelnoraException ex) {
            showError(ex);
        }
    }

    private void showError(SelnoraException ex) {
        javax.swing.JOptionPane.showMessageDialog(this, ex.getDescription(), "Selnora Error"+ex.getErrorNumber(), javax.swing.JOptionPane.ERROR_MESSAGE);
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        refreshTmr.stop();
        call(() -> device.close());
    }
}
