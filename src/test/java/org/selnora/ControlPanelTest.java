/*
 * Drives the device list window against a temporary devices file whose path is put in the
 * selnora.devices property. Each test writes lines to that file and polls until the table shows
 * them, so rewriting the file mid-test is how devices are attached and detached. The helpers find
 * components by depth-first search and wait without their own limit, relying on each test's
 * timeout.
 */
package org.selnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.phidgets.Selnora;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.selnora.InterfaceKit.InterfaceKit;
import org.selnora.SelnoraControlPanel.ControlPanel;

/** The device list window and its double-click into a panel. */
public class ControlPanelTest {

    /**
     * Each line holds a name, serial and version separated by semicolons, then field lists; the
     * table shows the first three plus the attached state, for example "Selnora InterfaceKit
     * 8/8/8|101|120|true|".
     */
    static final String KIT = "Selnora InterfaceKit 8/8/8;101;120;in=1,0;out=0,0;sensor=300,400";
    static final String LCD = "Selnora TextLCD;102;200;text=hola,mundo";
    static final String SERVO = "Selnora Advanced Servo Controller 8-motor;103;300;pos=10";

    static File devices;

    @BeforeClass
    public static void start() throws Exception {
        devices = File.createTempFile("devices", ".txt");
        // Set before any window or device is created, so everything created later reads this file.
        System.setProperty("selnora.devices", devices.getPath());
    }

    @AfterClass
    public static void stop() throws Exception {
        devices.delete();
    }

    static void write(String... lines) throws Exception {
        Files.write(devices.toPath(), Arrays.asList(lines));
    }

    /**
     * Polls every 50 ms with no limit of its own; a condition that never holds is ended by the
     * test's timeout.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        while (!condition.getAsBoolean())
            Thread.sleep(50);
    }

    /**
     * Depth-first search that also descends into matching containers, so the result order follows
     * the component tree and index 0 is the first match in layout order.
     */
    static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                find((Container)child, type, found);
        }
        return found;
    }

    /**
     * Joins the first four columns with a '|' after each; the cast assumes every cell holds a
     * String.
     */
    static List<String> rows(JTable table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getModel().getRowCount(); r++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < 4; c++)
                row.append((String)table.getModel().getValueAt(r, c)).append('|');
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Each test starts from exactly the kit and the display.
     */
    @Before
    public void twoDevices() throws Exception {
        write(KIT, LCD);
    }

    /**
     * Waits until a frame of the type is showing and returns the first one found.
     */
    static <T extends Frame> T frame(Class<T> type) throws Exception {
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (type.isInstance(f) && f.isShowing())
                    found.add(type.cast(f));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * Takes the first table in the container and blocks until it has the expected number of rows.
     */
    static JTable tableWithRows(Container window, int rows) throws Exception {
        JTable table = find(window, JTable.class, new ArrayList<>()).get(0);
        waitFor(() -> table.getModel().getRowCount() == rows);
        return table;
    }

    @Test(timeout = 20000)
    public void deviceListShowsTheLibraryVersionAndFollowsTheFile() throws Exception {
        InterfaceControlPanel window = new InterfaceControlPanel();
        window.setup("127.0.0.1", 5001, "CHANGE_ME");
        window.scan();
        window.setVisible(true);
        // The rows appear asynchronously after scan, so the test waits for two rather than reading
        // at once.
        JTable table = tableWithRows(window.listP.getContentPane(), 2);
        assertEquals(Arrays.asList("Selnora InterfaceKit 8/8/8|101|120|true|", "Selnora TextLCD|102|200|true|"), rows(table));
        assertTrue(find(window.listP.getContentPane(), JLabel.class, new ArrayList<>()).stream()
                .anyMatch(l -> l.getText().equals(Selnora.getLibraryVersion())));

        // Adding the servo line adds a third row; dropping the display line then removes only its
        // row, matched by name and serial, leaving the kit and the servo in that order.
        write(KIT, LCD, SERVO);
        waitFor(() -> table.getModel().getRowCount() == 3);
        write(KIT, SERVO);
        waitFor(() -> table.getModel().getRowCount() == 2);
        assertEquals(Arrays.asList("Selnora InterfaceKit 8/8/8|101|120|true|",
                "Selnora Advanced Servo Controller 8-motor|103|300|true|"), rows(table));
        // Disposed on the event thread, where Swing windows are meant to be changed.
        SwingUtilities.invokeAndWait(() -> window.listP.dispose());
    }

    @Test(timeout = 20000)
    public void doubleClickOnARowOpensItsPanel() throws Exception {
        ControlPanel.main(new String[0]);
        ControlPanel window = frame(ControlPanel.class);
        JTable table = tableWithRows(window.getContentPane(), 2);
        SwingUtilities.invokeAndWait(() -> {
            Rectangle cell = table.getCellRect(0, 0, true);
            // A synthetic click with a count of 2 at cell (0, 0) acts as a double-click on the
            // first row, the kit.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
        });
        InterfaceKit panel = frame(InterfaceKit.class);
        // Sensor 1 reads 400, so this label appears only once the opened panel has refreshed from
        // the device.
        waitFor(() -> find(panel.getContentPane(), JLabel.class, new ArrayList<>()).stream()
                .anyMatch(l -> "400".equals(l.getText())));
        SwingUtilities.invokeAndWait(() -> {
            panel.dispose();
            window.dispose();
        });
    }
}
