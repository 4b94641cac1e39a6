package org.selnora.listeners;

import com.phidgets.Selnora;
import com.phidgets.event.DetachEvent;
import com.phidgets.event.DetachListener;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Removes the row of each device the manager reports detached, found by its name and serial.
 */
public class ManagerDetachListener implements DetachListener
{
    private JTable deviceTbl;

    public ManagerDetachListener(JFrame frame, JTable deviceTbl) {
        this.deviceTbl = deviceTbl;
    }

    public void detached(DetachEvent de) {
        Selnora device = de.getSource();
        final String name = device.getDeviceName();
        final String serial = String.valueOf(device.getSerialNumber());
        // Events come on the library's thread; the table is changed on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DefaultTableModel model = (DefaultTableModel)deviceTbl.getModel();
                for (int i = 0; i < model.getRowCount(); i++) {
                    if (name.equals(model.getValueAt(i, 0)) && serial.equals(model.getValueAt(i, 1))) {
                        model.removeRow(i);
                        return;
                    }
                }
            }
        });
    }
}
