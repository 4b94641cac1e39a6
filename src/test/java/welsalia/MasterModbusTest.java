/*
 * Exercises MasterModbus over Modbus TCP: against a SlaveModbus it writes coils and typed
 * registers and reads them back, checks the word order of each multi-register type, and checks
 * that exception answers and unsupported functions return failure values. freePort and
 * answerRequest are shared with the other suites; answerRequest parses one request and writes one
 * reply, so diagnosticSlave and the refusing slave in MasterModbusPhidgetsTest can script the
 * slave's side byte by byte. The master connects once in start and is shared by the first three
 * tests.
 */
package welsalia;

import static org.junit.Assert.*;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.BeforeClass;
import org.junit.Test;

public class MasterModbusTest {

    static SlaveModbus slave;
    static MasterModbus master = new MasterModbus();

    /**
     * Binds port 0 so the system picks a free port, then closes the socket and returns its number;
     * the port is only known to be free at that moment, which is enough for a listener opened
     * right after.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        int port = freePort();
        slave = new SlaveModbus("127.0.0.1", port);
        // The third argument is the slave id the tests address; up to 101 attempts are made, 50 ms
        // apart.
        for (int i = 0; !master.connect("127.0.0.1", port, 1) && i < 100; i++)
            Thread.sleep(50);
    }

    /** Main's writes and reads, by slave id 1. */
    @Test(timeout = 20000)
    public void typedWritesReadBack() {
        assertTrue(master.master.testSlaveNode(1));
        assertTrue(master.writeCoils(0, new boolean[] {true, false, true}));
        assertTrue(master.writeCoil(3, true));
        // copyOf keeps only the four coils asked for, since the array readCoils returns may hold
        // more.
        assertArrayEquals(new boolean[] {true, false, true, true}, Arrays.copyOf(master.readCoils(0, 4), 4));
        assertFalse(master.readCoil(1));
        assertTrue(master.readCoil(3));

        // Register map: float at 0-1, double 2-5, plain register 6, integer 7-8, long 9-12,
        // unsigned short 13 and six shorts 14-19, so no write overlaps another.
        master.writeRegisterFloat(0, 578.23f);
        master.writeRegisterDouble(2, 59.1223);
        master.writeRegister(6, 255);
        master.writeRegisterInteger(7, 200000);
        master.writeRegisterLong(9, 4444444444L);
        master.writeRegisterShowUnsigned(13, 40000);
        master.writeRegisters(14, new short[] {1, 10, 100, 1000, 10000, -1});
        assertEquals(578.23f, (float) master.readRegistersFloat(0), 0);
        assertEquals(59.1223, master.readRegistersDouble(2), 0);
        assertEquals(255, (short) master.readRegistersShort(6));
        assertEquals(200000, master.readRegistersInteger(7));
        assertEquals(4444444444L, master.readRegistersLong(9));
        // 40000 is kept in one 16-bit word; read as signed it is 40000 - 65536 = -25536, and read
        // as unsigned it is 40000 again.
        assertEquals(-25536, (short) master.readRegistersShort(13));
        assertEquals(40000, master.readRegistersShortUnsigned(13));
        assertEquals(-1, master.readRegisters(14, 6)[5]);
        // The sixth short written from address 14 was -1, which reads unsigned at address 19 as
        // 65535.
        assertEquals(65535, master.readRegistersShortUnsigned(19));

        slave.writeAnalogeInputs(20, (short) -3);
        slave.run();
        assertEquals(-3, master.readInputRegister(20));
        assertEquals(65533, master.readInputRegisterShortUnsigned(20));
        assertEquals(-3, master.readInputRegisters(1, 20, 1)[0]);
    }

    /** Each typed write puts its words on the wire in the order SlaveModbus's helpers use. */
    @Test(timeout = 20000)
    public void typedWritesUseTheWordOrders() {
        // Addresses 100-112 hold 2 + 4 + 2 + 4 + 1 = 13 registers, read back below in one request.
        master.writeRegisterInteger(100, 0x12345678);
        master.writeRegisterLong(102, 0x0102030405060708L);
        master.writeRegisterFloat(106, 1.5f);
        master.writeRegisterDouble(108, -2.25);
        master.writeRegisterShow(112, (short) -2);
        short[] d = SlaveModbus.toShortArray(-2.25);
        short[] expected = new short[13];
        System.arraycopy(SlaveModbus.toShortArray(0x12345678), 0, expected, 0, 2);
        System.arraycopy(SlaveModbus.toShortArray(0x0102030405060708L), 0, expected, 2, 4);
        System.arraycopy(SlaveModbus.toShortArray(1.5f), 0, expected, 6, 2);
        // Unlike the other types, the double's four words are expected in the reverse of
        // SlaveModbus.toShortArray(double)'s order.
        System.arraycopy(new short[] {d[3], d[2], d[1], d[0]}, 0, expected, 8, 4);
        expected[12] = -2;
        assertArrayEquals(expected, master.readRegisters(100, 13));
    }

    /** Slave exceptions and dropped connections come back as failure values; the master goes on. */
    @Test(timeout = 20000)
    public void slaveExceptionsAreFailures() {
        // Addresses 999 and 1000 lie past the slave's registers; a two-word read at 999 reaches
        // 1000 too, so each of these gets an exception answer.
        assertEquals(-1, master.readInputRegister(1000));
        assertEquals(-1, master.readInputRegisterInteger(999));
        assertNull(master.readRegisters(999, 2));
        assertFalse(master.writeRegisterFloat(999, 1f));
        assertFalse(master.writeRegister(1000, 1));
        assertFalse(master.writeCoil(1000, true));

        // SlaveModbus's jamod slave drops the connection on functions 7, 17 and 22, which it
        // lacks; the master's next request still goes through.
        assertEquals(-1, master.readExceptionStatus(1));
        assertNull(master.reportSlaveId(1));
        master.writeMaskRegister(1, 0, 0xF2, 0x25);
        assertTrue(master.writeRegister(30, 5));
        assertEquals(5, (short) master.readRegistersShort(30));
    }

    /**
     * A slave that answers functions 7, 17 and 22 as the protocol says, each request on a
     * connection of its own, with the next of the given PDUs; the requests' PDUs are kept.
     */
    static int diagnosticSlave(List<byte[]> requests, byte[]... answers) throws Exception {
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            // The first connection is the master's own, which these requests do not use.
            try (server; Socket master = server.accept()) {
                // One connection is accepted per answer, in order, so answers pair with requests
                // by position.
                for (byte[] answer : answers) {
                    try (Socket s = server.accept()) {
                        answerRequest(s, pdu -> {
                            // The list is filled on this server thread and read on the test
                            // thread, so it is a synchronized list.
                            requests.add(pdu);
                            return answer;
                        });
                    }
                }
            } catch (Exception e) {
                // Any error, such as the master closing early, is printed and ends the thread.
                e.printStackTrace();
            }
        }).start();
        return server.getLocalPort();
    }

    /**
     * Reads one Modbus TCP request from the socket and answers it, with the request's transaction
     * and unit, by the PDU that answer gives for the request's PDU.
     */
    static void answerRequest(Socket s, UnaryOperator<byte[]> answer) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        // The MBAP header's first four bytes are the transaction id and the protocol id; shifting
        // the int right by 16 keeps the transaction and drops the protocol id.
        int transaction = in.readInt() >>> 16;
        // The length field counts the unit byte plus the PDU, so a length of 6 means a 5-byte PDU
        // such as function 3 with its address and count.
        byte[] pdu = new byte[in.readUnsignedShort() - 1];
        int unit = in.readByte();
        in.readFully(pdu);
        byte[] reply = answer.apply(pdu);
        // Buffering holds the header and the PDU until the flush at the end, which sends them
        // together.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        out.writeShort(transaction);
        // Protocol id 0 is Modbus; the length again adds one for the unit byte.
        out.writeShort(0);
        out.writeShort(reply.length + 1);
        out.writeByte(unit);
        out.write(reply);
        out.flush();
    }

    /** The slave id's data, an exception answer, the status byte and the mask write's echo. */
    @Test(timeout = 20000)
    public void diagnosticsReadTheSlavesAnswers() throws Exception {
        List<byte[]> requests = Collections.synchronizedList(new ArrayList<>());
        // Answers in request order: report slave id with byte count 3 and data 9, 0xFF, 42; the
        // exception answer 0x91, function 17 with the top bit set, with code 1; the exception
        // status byte 0x5A; and function 22's echo of reference 4, AND mask 0xF2 and OR mask 0x25.
        int port = diagnosticSlave(requests, new byte[] {17, 3, 9, (byte) 0xFF, 42},
                new byte[] {(byte) 0x91, 1}, new byte[] {7, 0x5A}, new byte[] {22, 0, 4, 0, (byte) 0xF2, 0, 0x25});
        MasterModbus m = new MasterModbus();
        assertTrue(m.connect("127.0.0.1", port));
        // The calls below print their outcome to System.out, so it is swapped for a buffer and
        // restored in finally, then the printed text is compared.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertArrayEquals(new byte[] {9, (byte) 0xFF, 42}, m.reportSlaveId(1));
            assertNull(m.reportSlaveId(1));
            assertEquals(0x5A, m.readExceptionStatus(1));
            m.writeMaskRegister(1, 4, 0xF2, 0x25);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("Exception response: message=Error Code = 1\nSuccess\n", printed.toString());
        // Request PDUs are checked at indexes 0, 2 and 3; index 1 is the second report slave id
        // request.
        assertArrayEquals(new byte[] {17}, requests.get(0));
        assertArrayEquals(new byte[] {7}, requests.get(2));
        assertArrayEquals(new byte[] {22, 0, 4, 0, (byte) 0xF2, 0, 0x25}, requests.get(3));
    }

    /** Nothing listening fails connect; a slave that never answers fails each call. */
    @Test(timeout = 20000)
    public void noSlaveIsAFailure() throws Exception {
        assertFalse(new MasterModbus().connect("127.0.0.1", freePort()));

        try (ServerSocket silent = new ServerSocket(0)) {
            MasterModbus m = new MasterModbus();
            // With timeout 300 and no retries, each call fails after a single wait.
            m.timeout = 300;
            m.setRetries(0);
            // connect succeeds because the listening socket's backlog completes the TCP connection
            // even though accept is never called, and no request ever gets an answer.
            assertTrue(m.connect("127.0.0.1", silent.getLocalPort()));
            assertNull(m.readRegisters(0, 1));
            assertEquals(-1, m.readInputRegister(0));
            assertFalse(m.master.testSlaveNode(1));
        }
    }
}
