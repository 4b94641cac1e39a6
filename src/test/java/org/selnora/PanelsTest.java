/*
 * Opens each device panel against a devices file that lists all seven devices, waits for the
 * values from the file to appear through refresh, then drives the controls and reads the device
 * back. The components are located by type and index in layout order, so each panel's row order
 * sets which index a test uses. After each test every window is disposed, so no panel or dialog
 * carries over into the next test.
 */
package org.selnora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.selnora.ControlPanelTest.find;
import static org.selnora.ControlPanelTest.waitFor;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.selnora.AdvancedServo.AdvancedServo;
import org.selnora.Analog.Analog;
import org.selnora.InterfaceKit.InterfaceKit;
import org.selnora.MotorControl.MotorControl;
import org.selnora.Spatial.Spatial;
import org.selnora.TemperatureSensor.TemperatureSensor;
import org.selnora.TextLCD.TextLCD;

/** Each device panel: shows the devices file's values and sets the device's outputs. */
public class PanelsTest {

    /**
     * Serial 201 has inputs 1,0, outputs 0,1 and sensors 100,200.
     */
    static final String KIT = "Selnora InterfaceKit 8/8/8;201;120;in=1,0;out=0,1;sensor=100,200";
    static File devices;

    @BeforeClass
    public static void start() throws Exception {
        devices = File.createTempFile("devices", ".txt");
        // Written before the property is set, so the file is already complete when any device
        // reads it.
        write(KIT);
        System.setProperty("selnora.devices", devices.getPath());
    }

    @AfterClass
    public static void stop() {
        devices.delete();
    }

    @After
    public void closeWindows() throws Exception {
        // Dialogs are windows as well, so the error dialog left by the last test is closed here
        // too.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    static void write(String... lines) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(lines));
        // The other six devices are always appended, so rewriting the kit line during a test keeps
        // them in the file.
        all.addAll(Arrays.asList(
                "Selnora Analog 4-output;202;100;volt=1.5,0",
                "Selnora Low Voltage Motor Controller 2-motor 4-input;203;100;vel=10,20;in=1,0,0,1",
                "Selnora Temperature Sensor 4-input;204;100;temp=21.5,30",
                "Selnora Spatial 3/3/3;205;100;accel=0.5,0,1;gyro=0,2.5,0;compass=0,0,0.25",
                "Selnora Advanced Servo Controller 8-motor;206;100;pos=10,20",
                "Selnora TextLCD;207;100;text=hola,mundo"));
        Files.write(devices.toPath(), all);
    }

    static <T> T get(SelnoraPanel<?> panel, Class<T> type, int index) {
        // Indexes follow layout order, for example checkbox 2 on the kit is output 0.
        return find(panel.getContentPane(), type, new ArrayList<>()).get(index);
    }

    static void waitForLabel(SelnoraPanel<?> panel, String text) throws Exception {
        waitFor(() -> find(panel.getContentPane(), JLabel.class, new ArrayList<>()).stream()
                .anyMatch(l -> text.equals(l.getText())));
    }

    /** As ControlPanel's double-click handler opens a panel. */
    static <P extends SelnoraPanel<?>> P open(P panel, int serial) throws Exception {
        // Runs on the event thread because init builds Swing components; init returns only after
        // the device is attached and the rows are built.
        SwingUtilities.invokeAndWait(() -> {
            panel.setup(serial, "127.0.0.1", 5001, "CHANGE_ME");
            panel.init();
            panel.setVisible(true);
        });
        return panel;
    }

    static void enter(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            // postActionEvent fires the field's action listeners just as Enter does.
            field.postActionEvent();
        });
    }

    static void click(JCheckBox box) throws Exception {
        // doClick toggles the box and fires its action listeners.
        SwingUtilities.invokeAndWait(() -> box.doClick());
    }

    @Test(timeout = 10000)
    public void interfaceKitFollowsInputsShowsSensorsAndSetsOutputs() throws Exception {
        InterfaceKit panel = open(new InterfaceKit(), 201);
        // Sensor 1 is 200, so this label proves the first refresh has run.
        waitForLabel(panel, "200");
        // Boxes 0 and 1 are inputs 1,0 and box 3 is output 1, set to 1 in the file.
        assertTrue(get(panel, JCheckBox.class, 0).isSelected());
        assertFalse(get(panel, JCheckBox.class, 1).isSelected());
        assertTrue(get(panel, JCheckBox.class, 3).isSelected());

        // Box 2 is output 0, which starts off, so one click turns it on in the device.
        click(get(panel, JCheckBox.class, 2));
        assertTrue(panel.device.getOutputState(0));
        // Swaps the inputs to 0,1 and waits for the change listener to move the boxes.
        write("Selnora InterfaceKit 8/8/8;201;120;in=0,1;out=0,1;sensor=100,200");
        waitFor(() -> get(panel, JCheckBox.class, 1).isSelected() && !get(panel, JCheckBox.class, 0).isSelected());
        // Puts the original line back for the tests that follow.
        write(KIT);

        SwingUtilities.invokeAndWait(() -> panel.dispose());
        // An empty task queued behind dispose runs only after the window-closed event, whose
        // handler closes the device.
        SwingUtilities.invokeAndWait(() -> { }); // the window-closed event that dispose posts
        assertFalse(panel.device.isAttached());
    }

    @Test(timeout = 10000)
    public void analogSetsVoltageAndEnable() throws Exception {
        Analog panel = open(new Analog(), 202);
        waitForLabel(panel, "1.5 V");
        // Field 1 and box 1 belong to output 1, which starts at 0 volts and disabled.
        enter(get(panel, JTextField.class, 1), "2.5");
        click(get(panel, JCheckBox.class, 1));
        assertEquals(2.5, panel.device.getVoltage(1), 0);
        assertTrue(panel.device.getEnabled(1));
        // The label changes only on a later timer tick, hence the wait after the direct device
        // checks.
        waitForLabel(panel, "2.5 V");
    }

    @Test(timeout = 10000)
    public void motorControlShowsInputsAndSetsVelocity() throws Exception {
        MotorControl panel = open(new MotorControl(), 203);
        // Motor 1's velocity 20 shows as "20.0"; inputs 1,0,0,1 select boxes 0 and 3.
        waitForLabel(panel, "20.0");
        waitFor(() -> get(panel, JCheckBox.class, 0).isSelected() && get(panel, JCheckBox.class, 3).isSelected());
        // setValue fires the change listener, which sends -50 to motor 1.
        SwingUtilities.invokeAndWait(() -> get(panel, JSpinner.class, 1).setValue(-50.0));
        assertEquals(-50.0, panel.device.getVelocity(1), 0);
        waitForLabel(panel, "-50.0");
    }

    @Test(timeout = 10000)
    public void temperatureSensorAndSpatialShowTheirReadings() throws Exception {
        // Input 1 reads 30, shown as "30.0".
        waitForLabel(open(new TemperatureSensor(), 204), "30.0");
        Spatial spatial = open(new Spatial(), 205);
        // One value from each group: acceleration 0.5, angular rate 2.5, magnetic field 0.25.
        waitForLabel(spatial, "0.5");
        waitForLabel(spatial, "2.5");
        waitForLabel(spatial, "0.25");
    }

    @Test(timeout = 10000)
    public void advancedServoSetsPositionAndEngage() throws Exception {
        AdvancedServo panel = open(new AdvancedServo(), 206);
        // Motor 1 starts at 20; the test then sets 45 and engages it.
        waitForLabel(panel, "20.0");
        enter(get(panel, JTextField.class, 1), "45");
        click(get(panel, JCheckBox.class, 1));
        assertEquals(45.0, panel.device.getPosition(1), 0);
        assertTrue(panel.device.getEngaged(1));
        waitForLabel(panel, "45.0");
    }

    @Test(timeout = 10000)
    public void textLCDSendsTextToTheRow() throws Exception {
        TextLCD panel = open(new TextLCD(), 207);
        // Row 1 holds "mundo" and is replaced with "adios".
        waitForLabel(panel, "mundo");
        enter(get(panel, JTextField.class, 1), "adios");
        assertEquals("adios", panel.device.getDisplayString(1));
        waitForLabel(panel, "adios");
    }

    @Test(timeout = 10000)
    public void serialNotInTheFileShowsTheErrorDialog() throws Exception {
        // invokeLater rather than invokeAndWait, because the error dialog is modal and would keep
        // the call from returning.
        SwingUtilities.invokeLater(() -> {
            TextLCD panel = new TextLCD();
            // Serial 299 has no line in the file, so opening fails and init's call shows the
            // dialog.
            panel.setup(299, "127.0.0.1", 5001, "CHANGE_ME");
            panel.init();
        });
        // The dialog's title starts with "Selnora Error" followed by the error number.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getTitle().startsWith("Selnora Error"))
                    return true;
            return false;
        });
    }
}
