/*
 * Drives InterfazModBusControladorPhidgets against a SlaveModbus on a free loopback port, writing
 * settings and outputs through the interface and reading them back to check that each lands where
 * its getter finds it. One slave and one board are shared by all the test methods, so values one
 * method writes stay on the slave for the others, and start must run first to open the connection.
 * Board inputs are set directly in the slave's fields, and slave.run is called before the board
 * reads them.
 */
package welsalia;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

public class InterfazModbusTest {

    static SlaveModbus slave;
    static InterfazModBusControladorPhidgets board = new InterfazModBusControladorPhidgets();

    @BeforeClass
    public static void start() throws Exception {
        int port = MasterModbusTest.freePort();
        slave = new SlaveModbus("127.0.0.1", port);
        // connect is tried up to 101 times with 50 ms pauses, about five seconds in all, and the
        // loop stops at the first success; a connect that never succeeds is not reported here and
        // shows only as failures in the tests that follow.
        for (int i = 0; !board.connect("127.0.0.1", port) && i < 100; i++)
            Thread.sleep(50);
    }

    /** The controller interface as Test, TestFunction, Velocidad and TestFTG use it. */
    @Test(timeout = 20000)
    public void examplesConfigureAndReadBack() {
        assertTrue(board.setTm(10));
        assertEquals(10, board.getTm());

        // Stores 0, -1, ... -7 in the eight KOut slots so the read-back loop can tell the indices
        // apart; slot 2 is later overwritten by setupPID's last argument.
        for (int i = 0; i < 8; i++)
            assertTrue(board.setKOut(i, -1 * i));
        for (int i = 0; i < 8; i++)
            assertEquals(-i, board.getKOut(i));

        // Loop 2 gets Kp 10, input range -10 to 10 and type 'P'; getControlOutPWM(0) returning 2
        // shows PWM output 0 routed to it, and the last argument replaces KOut 2, turning -2 into
        // 1.
        assertTrue(board.setupPID(2, 0.0, 10.0, 0.0, 0.0, -10.0, 10.0, 'P', 0, 1));
        assertEquals(10.0, board.getKp(2), 0);
        assertEquals(-10.0, board.getVinMin(2), 0);
        assertEquals('P', board.getTypePID(2));
        assertEquals(2, board.getControlOutPWM(0));
        assertEquals(1, board.getKOut(2));
        assertTrue(board.getStatusPID(2));
        // Writing -1 as the loop number detaches PWM output 0 from loop 2.
        assertTrue(board.setControlOutPWM(0, -1));
        assertEquals(-1, board.getControlOutPWM(0));

        double[] n = {1, 0, 0, 0, 0, 0, 0, 0};
        double[] d = {1, 0.5, 0, 0, 0, 0, 0, 0};
        // Transfer function 3 gets setpoint -5, numerator 1 and denominator 1 with 0.5 as its
        // second term, and drives analog output 1; getn and getd take the term index first and the
        // controller second, and its type is read through getTypePID.
        assertTrue(board.setupGTF(3, -5.0, n, d, -10.0, 10.0, 'A', 1));
        assertTrue(board.getStatusGTF(3));
        assertEquals(-5.0, board.getsetpoint(3), 0);
        assertEquals(1.0, board.getn(0, 3), 0);
        assertEquals(0.5, board.getd(1, 3), 0);
        assertEquals('A', board.getTypePID(3));
        assertEquals(3, board.getControlOutAnalog(1));
    }

    /** Digital and analog outputs, relays, PWM power, ControlT and the board's inputs. */
    @Test(timeout = 20000)
    public void outputsAndInputs() {
        assertTrue(board.setDigitalOut(7, true));
        assertTrue(board.digitalOutputStatus(7));
        assertTrue(board.enableAnalogOutput(1, true));
        assertTrue(board.getAnalogStatus(1));
        assertTrue(board.setVoltage(1, 2.5));
        assertEquals(2.5, board.getVoltage(1), 0);
        assertTrue(board.setPowerPWM(1, 75.0));
        assertEquals(75.0, board.getPowerPWM(1), 0);
        assertTrue(board.setReleOut(0, true));
        assertTrue(board.digitalReleStatus(0));
        assertTrue(board.setControlT(5, 40000));
        assertEquals(40000, board.getControlT(5));
        assertTrue(board.setError(5, 0.25));
        assertEquals(0.25, board.getError(5), 0);

        // The test expects readAnalogSensorValue(0) to read the value written at input register 8,
        // while readAnalogADValue(3) reads register 3 itself.
        slave.digitalInputs[4] = true;
        slave.writeAnalogeInputs(3, (short) 4095);
        slave.writeAnalogeInputs(8, (short) -7);
        slave.run();
        assertTrue(board.getDigital(4));
        assertEquals(4095, board.readAnalogADValue(3));
        assertEquals(-7, board.readAnalogSensorValue(0));
    }

    /** Checks that refuse before writing, the && chain of setupPID, and setupGTF's clearing. */
    @Test(timeout = 20000)
    public void setupRules() throws Exception {
        assertFalse(board.setTm(-1));
        assertFalse(board.setDigitalOut(8, true));
        // Index 8 is one past the eight outputs, so getKOut and getControlT give -1 instead of a
        // stored value.
        assertEquals(-1, board.getKOut(8));
        assertEquals(-1, board.getControlT(8));

        // Type 'X' is refused before anything is written, so Kp of loop 5 keeps 0.
        assertFalse(board.setupPID(5, 0, 3.0, 0, 0, 0, 1, 'X', 0, 0));
        assertEquals(0.0, board.getKp(5), 0);
        // PWM output 5 does not exist: the link fails after the settings went through.
        assertFalse(board.setupPID(5, 0, 3.0, 0, 0, 0, 1, 'p', 5, 9));
        assertEquals(3.0, board.getKp(5), 0);
        assertNotEquals(9, board.getKOut(5));
        assertFalse(board.getStatusPID(5));

        // A nine-term numerator is one more than the eight terms a controller holds, and 'X' is
        // not an accepted type; both calls return false and setpoint 6 stays 0.
        assertFalse(board.setupGTF(6, 1.0, new double[9], new double[1], 0, 1, 'A', 0));
        assertFalse(board.setupGTF(6, 1.0, new double[1], new double[1], 0, 1, 'X', 0));
        assertEquals(0.0, board.getsetpoint(6), 0);
        // Three terms and then a one-term write: the test expects the shorter write to set terms 1
        // and up to zero instead of keeping 2 and 3.
        assertTrue(board.setupGTF(6, 1.0, new double[] {1, 2, 3}, new double[] {1, 1, 1}, 0, 1, 'A', 0));
        assertTrue(board.setupGTF(6, 1.0, new double[] {4}, new double[] {1}, 0, 1, 'A', 0));
        assertEquals(4.0, board.getn(0, 6), 0);
        assertEquals(0.0, board.getn(1, 6), 0);
        assertEquals(0.0, board.getd(2, 6), 0);
        // Adjacent controllers keep their own eight terms.
        assertTrue(board.setupGTF(7, 1.0, new double[] {1, 2, 3}, new double[] {1, 1, 1}, 0, 1, 'A', 2));
        assertTrue(board.setupGTF(6, 1.0, new double[] {4}, new double[] {1}, 0, 1, 'A', 0));
        assertEquals(3.0, board.getn(2, 7), 0);
        assertEquals(1.0, board.getd(2, 7), 0);
        // Analog output 4 does not exist: the link fails and the GTF is left off.
        assertFalse(board.setupGTF(6, 1.0, new double[] {4}, new double[] {1}, 0, 1, 'A', 4));
        assertFalse(board.getStatusGTF(6));

        // Coil 1000 is past the slave's coils: its exception answer reads as false.
        assertFalse(board.digitalOutputStatus(1000));

        // Nothing listens on a port freePort has just released, so connect returns false.
        assertFalse(new InterfazModBusControladorPhidgets().connect("127.0.0.1", MasterModbusTest.freePort()));
    }
}
