/*
 * Runs the bridge's main in this JVM on a temporary devices file holding one 8/8/8 kit, and checks
 * the bridge over Modbus TCP with a jamod master. Setup writes the file, points selnora.devices at
 * it, starts the bridge on a free port, attaches the test's own kit handle and connects. All tests
 * share that bridge, connection and kit. Each check rereads through await, since the bridge
 * follows the kit on its own schedule.
 */
package welsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.phidgets.InterfaceKitSelnora;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.msg.WriteCoilRequest;
import net.wimpi.modbus.net.TCPMasterConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the bridge through main on a devices file holding an 8/8/8 kit, then acts as its Modbus
 * master. The test's own handle on the kit sees the device's outputs, which are per process.
 */
public class SlaveModBusPhidgetsIK888Test {

    static final int SERIAL = 178325;
    static Path devices;
    static TCPMasterConnection connection;
    static InterfaceKitSelnora kit = new InterfaceKitSelnora();

    @BeforeClass
    public static void startBridge() throws Exception {
        devices = Files.createTempFile("devices", ".txt");
        // The file is written and the property set before main, so the bridge's own kit handle
        // finds this serial on its first poll. The in list becomes discrete inputs 10110001 and
        // the sensor list becomes the eight input registers.
        writeKit("1,0,1,1,0,0,0,1", "0,100,200,300,400,500,600,4095");
        System.setProperty("selnora.devices", devices.toString());
        int port = MasterModbusTest.freePort();
        SlaveModBusPhidgetsIK888.main(new String[] {"127.0.0.1", "" + port, "" + SERIAL});
        kit.open(SERIAL);
        // Blocks until the handle's first poll, and throws if the file has no line with this
        // serial.
        kit.waitForAttachment();
        connection = new TCPMasterConnection(InetAddress.getByName("127.0.0.1"));
        connection.setPort(port);
        // Tries up to 101 times, 50 ms apart, for about 5 s. The last try's exception is rethrown,
        // so setup fails with the real cause.
        for (int i = 0; !connection.isConnected(); i++) {
            try {
                connection.connect();
            } catch (Exception ex) {
                if (i == 100)
                    throw ex;
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        connection.close();
        kit.close();
        Files.delete(devices);
    }

    @Test(timeout = 20000)
    public void bridgeServesKitInputsAndSensorsAndDrivesOutputs() throws Exception {
        assertEquals("10110001", await("10110001", SlaveModBusPhidgetsIK888Test::discreteInputs));
        assertEquals("0 100 200 300 400 500 600 4095",
                await("0 100 200 300 400 500 600 4095", SlaveModBusPhidgetsIK888Test::inputRegisters));

        // Coil 3 is switched on, sent with unit id 15 like every request here. The kit's output 3
        // is then read through the test's own handle.
        execute(new WriteCoilRequest(3, true));
        assertEquals(true, await(true, () -> kit.getOutputState(3)));

        // Only in and sensor change, e.g. sensor 0 goes from 0 to 7 and sensor 7 from 4095 to 1.
        // The file's out list stays all zeros.
        writeKit("0,1,0,0,0,0,1,1", "7,100,200,300,400,500,600,1");
        assertEquals("01000011", await("01000011", SlaveModBusPhidgetsIK888Test::discreteInputs));
        assertEquals("7 100 200 300 400 500 600 1",
                await("7 100 200 300 400 500 600 1", SlaveModBusPhidgetsIK888Test::inputRegisters));
    }

    @Test(timeout = 20000)
    public void processPutsTheCoilValueBackOnAnOutputChangedOnTheDevice() throws Exception {
        // Output 5 is switched on behind the bridge's back. The test expects the bridge to put
        // coil 5's value, false, back within about 3 s.
        kit.setOutputState(5, true);
        assertEquals(false, await(false, () -> kit.getOutputState(5)));
    }

    @Test(timeout = 20000)
    public void argumentsNeedThreeAndHelpOrABadOptionStopsBeforeTheBridge() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped so main's printing can be compared. The finally block restores it
        // even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            // With two arguments instead of three, only the usage line is printed.
            SlaveModBusPhidgetsIK888.main(new String[] {"127.0.0.1", "1"});
            assertEquals("slavemodbus ip port SerialNumber  [-io initoutput] [-lo lastoutput]",
                    printed.toString().trim());
            printed.reset();
            SlaveModBusPhidgetsIK888.main(new String[] {"127.0.0.1", "1", "" + SERIAL, "-h"});
            // -h prints the help text, and nothing containing "activo" may follow it.
            assertTrue(printed.toString().startsWith("usage: virtuaRPU"));
            assertFalse(printed.toString().contains("activo"));
            printed.reset();
            SlaveModBusPhidgetsIK888.main(new String[] {"127.0.0.1", "1", "" + SERIAL, "-x"});
            assertEquals("Unrecognized option: -x", printed.toString().trim());
        } finally {
            System.setOut(out);
        }
    }

    static void writeKit(String in, String sensor) throws Exception {
        // New content goes to a temp file in the same directory and is then moved over the devices
        // file atomically, so a poll never reads a half-written line.
        Path next = Files.createTempFile(devices.getParent(), "devices", ".tmp");
        Files.write(next, ("# test kit\nSelnora InterfaceKit 8/8/8;" + SERIAL + ";1;in=" + in
                + ";out=0,0,0,0,0,0,0,0;sensor=" + sensor + "\n").getBytes());
        Files.move(next, devices, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Reads until the value is the expected one, or about 3 s have gone; returns the last read. */
    static <T> T await(T expected, Callable<T> read) throws Exception {
        T value = read.call();
        // Makes one read plus at most 60 more, 50 ms apart, for about 3 s. expected must not be
        // null, since equals is called on it.
        for (int i = 0; i < 60 && !expected.equals(value); i++) {
            Thread.sleep(50);
            value = read.call();
        }
        return value;
    }

    static ModbusResponse execute(ModbusRequest request) throws Exception {
        request.setUnitID(15);
        ModbusTCPTransaction transaction = new ModbusTCPTransaction(connection);
        transaction.setRequest(request);
        transaction.execute();
        return transaction.getResponse();
    }

    static String discreteInputs() throws Exception {
        // Reads eight discrete inputs from address 0 into a string with input 0 first, e.g.
        // 10110001.
        ReadInputDiscretesResponse response =
                (ReadInputDiscretesResponse) execute(new ReadInputDiscretesRequest(0, 8));
        String bits = "";
        for (int i = 0; i < 8; i++)
            bits += response.getDiscreteStatus(i) ? "1" : "0";
        return bits;
    }

    static String inputRegisters() throws Exception {
        ReadInputRegistersResponse response =
                (ReadInputRegistersResponse) execute(new ReadInputRegistersRequest(0, 8));
        String values = "";
        for (int i = 0; i < 8; i++)
            values += (i == 0 ? "" : " ") + response.getRegisterValue(i);
        return values;
    }
}
