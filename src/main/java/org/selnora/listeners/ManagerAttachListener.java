package org.selnora.listeners;

import com.phidgets.Selnora;
import com.phidgets.event.AttachEvent;
import com.phidgets.event.AttachListener;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Adds a row to the device table for each device the manager reports attached: name, serial
 * number, version and attached state, all as Strings.
 */
public class ManagerAttachListener implements AttachListener
{
    private JTable deviceTbl;

    public ManagerAttachListener(JFrame frame, JTable deviceTbl) {
        this.deviceTbl = deviceTbl;
    }

    public void attached(AttachEvent ae) {
        Selnora device = ae.getSource();
        final Object[] row = {device.getDeviceName(), String.valueOf(device.getSerialNumber()),
            String.valueOf(device.getDeviceVersion()), String.valueOf(device.isAttached())};
        // Events come on the library's thread; the table is changed on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((DefaultTableModel)deviceTbl.getModel()).addRow(row);
            }
        });
    }
}
