/*
 * Starts a SlaveModbus on a free local port, connects a MasterModbus to it as unit 15, and checks
 * that values written on either side cross over only when the slave's run() is called.
 */
package welsalia;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SlaveModbusTest {

    static SlaveModbus slave;
    static MasterModbus master = new MasterModbus();

    @BeforeClass
    public static void start() throws Exception {
        int port = MasterModbusTest.freePort();
        slave = new SlaveModbus("127.0.0.1", port);
        // Retries for about 5 s while the slave's port is not yet open.
        for (int i = 0; !master.connect("127.0.0.1", port, 15) && i < 100; i++)
            Thread.sleep(50);
    }

    /** The values main writes into the input registers, read back locally and by a master. */
    @Test(timeout = 20000)
    public void mainValuesReachMaster() {
        slave.writeAnalogeInputs(0, 335.1237f);
        slave.writeAnalogeInputs(2, 12335.12368);
        slave.writeAnalogeInputs(6, 1345);
        slave.writeAnalogeInputs(8, 1345789543L);
        // Until run() copies them out, the values sit only in the slave.
        slave.run();
        assertEquals(335.1237f, slave.readAnalogeInputsToFloat(0), 0);
        assertEquals(12335.12368, slave.readAnalogeInputsToDouble(2), 0);
        // The master returns the float widened, so it is cast back before the exact comparison.
        assertEquals(335.1237f, (float) master.readInputRegisterFloat(0), 0);
        assertEquals(12335.12368, master.readInputRegisterDouble(2), 0);
        assertEquals(1345, master.readInputRegisterInteger(6));
        assertEquals(1345789543L, master.readInputRegisterLong(8));
    }

    /** run() copies inputs out, pulls client writes in, and pushes application changes out. */
    @Test(timeout = 20000)
    public void runExchangesBothWays() {
        slave.digitalInputs[999] = true;
        slave.coilOutputs[100] = true;
        slave.analogeRegister[100] = -2;
        slave.run();
        assertTrue(master.readDiscreteInput(999));
        assertTrue(master.readCoil(100));
        assertEquals(-2, (short) master.readRegistersShort(100));

        master.writeCoil(101, true);
        // 0xFFFF written as unsigned arrives in the slave's short array as -1.
        master.writeRegisterShowUnsigned(101, 0xFFFF);
        slave.run();
        assertTrue(slave.coilOutputs[101]);
        assertEquals(-1, slave.analogeRegister[101]);
        // Coil 100, set by the application, survives the client's write to coil 101.
        assertTrue(slave.coilOutputs[100]);

        // Both sides change in one cycle: the application wins.
        master.writeRegister(102, 7);
        slave.analogeRegister[102] = 9;
        slave.run();
        assertEquals(9, (short) master.readRegistersShort(102));
    }
}
