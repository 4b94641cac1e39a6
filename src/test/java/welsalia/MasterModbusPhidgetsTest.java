/*
 * Runs MasterModbusPhidgets against a SlaveModbus on loopback and against a slave that refuses
 * every request, checking typed writes and reads, board inputs, relays, PID setup and the word
 * order of multi-register types. The shared master connects once in start with the same retry loop
 * as the other suites. refusingSlave gives a separate master its own port for the exception test.
 */
package welsalia;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class MasterModbusPhidgetsTest {

    static SlaveModbus slave;
    static MasterModbusPhidgets master = new MasterModbusPhidgets();

    @BeforeClass
    public static void start() throws Exception {
        int port = MasterModbusTest.freePort();
        slave = new SlaveModbus("127.0.0.1", port);
        for (int i = 0; !master.connect("127.0.0.1", port) && i < 100; i++)
            Thread.sleep(50);
    }

    /** Main's writes and reads, then the inputs, relays and settings of the board. */
    @Test(timeout = 20000)
    public void boardValuesReadBack() {
        assertTrue(master.setDigitalOut(2, true));
        assertTrue(master.getDigitalOutputStatus(2));
        assertTrue(master.setAnalogOutDouble(32, 0, 2.3));
        assertEquals(2.3, master.getAnalogOutDouble(32, 0), 0);
        assertTrue(master.setAnalogOutShow(16, 0, -1));
        assertEquals(-1, master.getAnalogOutShow(16, 0));
        // 40000 does not fit a signed short, so the unsigned pair stores it in one word and
        // returns it in the 0..65535 range.
        assertTrue(master.setAnalogOutShowUnsigned(16, 1, 40000));
        assertEquals(40000, master.getAnalogOutShowUnsigned(16, 1));
        assertTrue(master.setAnalogOutInteger(0, 0, 400000));
        assertEquals(400000, master.getAnalogOutInteger(0, 0));
        assertTrue(master.setAnalogOutlong(4, 0, -5000000000L));
        assertEquals(-5000000000L, master.getAnalogOutLong(4, 0));

        slave.digitalInputs[0] = true;
        slave.writeAnalogeInputs(1, (short) -2);
        slave.run();
        assertTrue(master.getDigitalIn(0));
        assertEquals(-2, master.readInputAnalogShort(1));
        // -2 in a 16-bit register reads unsigned as 65536 - 2 = 65534.
        assertEquals(65534, master.readInputAnalogShortUnsigned(1));

        assertTrue(master.setReleOut(3, true));
        assertTrue(master.digitalReleStatus(3));
        // Relay 4 is refused while relay 3 is accepted, as ControlT index 8 is refused while 7 is
        // accepted below.
        assertFalse(master.setReleOut(4, true));
        assertTrue(master.setControlT(7, 60000));
        assertEquals(60000, master.getControlT(7));
        assertFalse(master.setControlT(8, 1));
    }

    /** setupPID writes the loop's settings and routes the chosen output to the loop. */
    @Test(timeout = 20000)
    public void setupPIDRoutesOutputToLoop() {
        // Arguments run loop, setpoint, Kp, Ki, Kd, input minimum, input maximum, type and output,
        // as the getters below read them back; type 'P' routes PWM output 0 to loop 1.
        assertTrue(master.setupPID(1, 0.5, 2.0, 0.1, 0.01, -10.0, 10.0, 'P', 0));
        assertTrue(master.getStatusPID(1));
        assertEquals(0.5, master.getsetpoint(1), 0);
        assertEquals(2.0, master.getKp(1), 0);
        assertEquals(0.1, master.getKi(1), 0);
        assertEquals(0.01, master.getKd(1), 0);
        assertEquals(-10.0, master.getVinMin(1), 0);
        assertEquals(10.0, master.getVinMax(1), 0);
        assertEquals('P', master.getTypePID(1));
        assertEquals(1, master.getControlOutPWM(0));

        // Lowercase 'a' routes analog output 3, so getControlOutAnalog(3) reads loop 2.
        assertTrue(master.setupPID(2, 0, 1, 0, 0, 0, 5, 'a', 3));
        assertEquals(2, master.getControlOutAnalog(3));

        // An unknown type fails before any write, leaving Kp of loop 4 at 0.
        assertFalse(master.setupPID(4, 0, 7, 0, 0, 0, 5, 'X', 0));
        assertEquals(0, master.getKp(4), 0);

        // PWM output 5 does not exist: the routing fails and the loop is left off.
        assertFalse(master.setupPID(5, 0, 3.0, 0, 0, 0, 1, 'p', 5));
        assertFalse(master.getStatusPID(5));
    }

    /** A slave that answers every request with exception 2, illegal data address. */
    static int refusingSlave() throws Exception {
        // Port 0 lets the system choose a free port; the socket listens on loopback only, with a
        // backlog of 1.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Both the server socket and the accepted connection close when the loop ends, which
            // happens when answerRequest throws because the master has closed.
            try (server; Socket s = server.accept()) {
                // Each reply sets the top bit of the request's function code and carries exception
                // code 2, the form of a Modbus exception response.
                for (;;)
                    MasterModbusTest.answerRequest(s, pdu -> new byte[] {(byte) (pdu[0] | 0x80), 2});
            } catch (Exception e) {
                // The master has gone.
            }
        });
        // A daemon thread still blocked on the socket does not keep the JVM running after the
        // tests.
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /** The single-value reads give their failure values when the slave answers with an exception. */
    @Test(timeout = 20000)
    public void slaveExceptionsAreFailures() throws Exception {
        MasterModbusPhidgets refused = new MasterModbusPhidgets();
        assertTrue(refused.connect("127.0.0.1", refusingSlave()));
        assertFalse(refused.getStatusPID(0));
        assertFalse(refused.digitalReleStatus(0));
        assertEquals(-1, refused.getControlOutAnalog(0));
        assertEquals(-1, refused.getControlOutPWM(0));
        // getTypePID gives the char 0 when the slave answers with an exception.
        assertEquals(0, refused.getTypePID(0));
        refused.close();
    }

    /** The high-word-first types put their words on the wire most significant first. */
    @Test(timeout = 20000)
    public void highWordFirstTypes() {
        master.setAnalogOutInteger(200, 0, 0x12345678);
        master.setAnalogOutlong(202, 0, 0x0102030405060708L);
        master.setAnalogOutDouble(206, 0, -2.25);
        short[] d = MasterModbusPhidgets.toShortArray(-2.25);
        // Integer, long and double are each written high word first: 0x12345678 becomes 0x1234
        // then 0x5678, and the double's four words keep toShortArray's order, unlike MasterModbus,
        // whose double words are reversed.
        assertArrayEquals(new short[] {0x1234, 0x5678, 0x0102, 0x0304, 0x0506, 0x0708, d[0], d[1], d[2], d[3]},
                master.readHoldingRegisters(15, 200, 10));
    }
}
