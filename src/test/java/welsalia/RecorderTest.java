/*
 * Tests the recording path of InterfazModBusControladorPhidgets: a Recorde thread reads sample
 * records from RecorderStandIn over a socket, out turns its circular buffers of counts and time
 * increments into volts and cumulative times, readRecord hands them out, and selectFile saves rows
 * to a chosen text file. ClientPlotter's refusal of classes outside SocketCliente's permitted list
 * is checked too. The live test starts the recorder, sets channel 3's scaling and then starts
 * recording, while the buffer test fills a Recorde's arrays by hand without starting it.
 */
package welsalia;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the recorder stand-in on a free loopback port and waits until it answers. */
    private static int startRecorder() throws Exception {
        // RecorderStandIn reads stubs/samples.txt relative to the working directory and serves it
        // on this port from a daemon thread.
        int port = MasterModbusTest.freePort();
        Thread t = new Thread(() -> {
            try {
                RecorderStandIn.main(new String[] {"" + port, "stubs/samples.txt"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
        // Polls every 20 ms until a read returns data, so the recorder is listening before the
        // Recorde connects.
        while (new ClientPlotter("127.0.0.1", port).readDataPlot() == null) {
            Thread.sleep(20);
        }
        return port;
    }

    @Test(timeout = 20000)
    public void recorderReadsSamplesAsVoltsWithCumulativeTimes() throws Exception {
        int port = startRecorder();
        List<String> lines = Files.readAllLines(Paths.get("stubs/samples.txt"));
        InterfazModBusControladorPhidgets ifz = new InterfazModBusControladorPhidgets();
        InterfazModBusControladorPhidgets.Recorde rec = ifz.new Recorde("127.0.0.1", port, 2048);
        ifz.recorde[3] = rec;
        // Channel 3 maps counts 0..4095 onto 0..5 V, so a count c is expected as c × 5 / 4095, and
        // 4095 reads as 5.0.
        ifz.setAD(3, 0, 4095);
        ifz.setV(3, 0.0, 5.0);
        ifz.startRecord(3);
        ifz.setStartRecord(3);
        List<double[]> rows = new ArrayList<>();
        // Whole records are collected until there are at least 50 rows; the recorder repeats the
        // file, so row k is checked against line k modulo the line count.
        while (rows.size() < 50) {
            while (!rec.isData()) Thread.sleep(5);
            DataRecord dr = ifz.readRecord(3);
            for (int i = 0; i < dr.getBufferTime().length; i++)
                rows.add(new double[] {dr.getBufferTime()[i], dr.getBufferValue1()[i], dr.getBufferValue2()[i]});
        }
        double t = 0;
        for (int k = 0; k < rows.size(); k++) {
            String[] f = lines.get(k % lines.size()).split(" ");
            // Each line holds an increment and two counts; the expected time is the running sum,
            // so increments 10 and 11 give times 10 and 21.
            t += Integer.parseInt(f[0]);
            assertArrayEquals(new double[] {t, Integer.parseInt(f[1]) * 5.0 / 4095, Integer.parseInt(f[2]) * 5.0 / 4095},
                    rows.get(k), 1e-9);
        }
        // After resetTime the next sample's time is its own increment.
        ifz.resetTime(3);
        while (!rec.isData()) Thread.sleep(5);
        // The next sample comes from line rows.size() modulo the line count, which holds only if
        // no sample was skipped between reads.
        assertEquals(Integer.parseInt(lines.get(rows.size() % lines.size()).split(" ")[0]),
                ifz.readRecord(3).getBufferTime()[0], 1e-9);
        // setStop, a pause and then interrupt end the Recorde thread before the test returns.
        rec.setStop();
        Thread.sleep(50);
        rec.interrupt();
    }

    @Test(timeout = 5000)
    public void outConvertsNewSlotsWithAndWithoutWrap() {
        InterfazModBusControladorPhidgets.Recorde rec =
                new InterfazModBusControladorPhidgets().new Recorde("127.0.0.1", 1, 2048);
        rec.bufferTime = new short[2048];
        rec.bufferData1 = new short[2048];
        rec.bufferData2 = new short[2048];
        int[] slots = {2045, 2046, 2047, 1, 2};
        short[] inc = {10, 11, 9, 10, 12};
        short[] counts = {0, 4095, 819, 1638, 3276};
        for (int k = 0; k < slots.length; k++) {
            rec.bufferTime[slots[k]] = inc[k];
            rec.bufferData1[slots[k]] = counts[k];
            rec.bufferData2[slots[k]] = (short) (4095 - counts[k]);
        }
        // bufferData1[0] holds the writer's next index and is never a sample, and last is where
        // the previous out stopped, so last 2045 with index 2047 converts slots 2045 and 2046.
        rec.last = 2045;
        rec.bufferData1[0] = 2047;
        rec.out();
        // With no setAD or setV call, counts map onto -10..10, so 0 gives -10 and 4095 gives 10;
        // the times are 10 and 10 + 11 = 21.
        assertArrayEquals(new double[] {10, 21}, rec.time, 1e-9);
        assertArrayEquals(new double[] {-10, 10}, rec.Values1, 1e-9);
        assertArrayEquals(new double[] {10, -10}, rec.Values2, 1e-9);
        // The writer wrapped: slot 2047, then 1 and 2, slot 0 skipped.
        rec.bufferData1[0] = 3;
        rec.out();
        // Times run on from 21 to 30, 40 and 52; counts 819, 1638 and 3276 are 0.2, 0.4 and 0.8 of
        // full scale and give -6, -2 and 6.
        assertArrayEquals(new double[] {30, 40, 52}, rec.time, 1e-9);
        assertArrayEquals(new double[] {-6, -2, 6}, rec.Values1, 1e-9);
        assertArrayEquals(new double[] {6, 2, -6}, rec.Values2, 1e-9);
        assertEquals(3, rec.last);
        // The index did not move: no samples, then none again while no snapshot is new.
        rec.data = true;
        assertEquals(0, rec.readRecord().getBufferTime().length);
        assertEquals(0, rec.readRecord().getBufferTime().length);
        // A stored index of 0: the writer ended with the last slot.
        rec.last = 2046;
        rec.bufferData1[0] = 0;
        rec.out();
        // Slots 2046 and 2047 follow: times 52 + 11 = 63 and 63 + 9 = 72, and counts 4095 and 819
        // give 10 and -6.
        assertArrayEquals(new double[] {63, 72}, rec.time, 1e-9);
        assertArrayEquals(new double[] {10, -6}, rec.Values1, 1e-9);
    }

    @Test(timeout = 5000)
    public void classFilterRefusesClassesOutsideIt() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The server sends a serialized java.util.Date, a class outside the permitted list.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                    out.writeObject(new java.util.Date());
                    out.flush();
                } catch (Exception e) {
                    // The client refuses the object and closes first.
                }
            }).start();
            System.setOut(new PrintStream(printed, true));
            // The test expects readDataPlot to return null and to print an InvalidClassException
            // message, captured through the swapped System.out.
            assertNull(new ClientPlotter("127.0.0.1", server.getLocalPort()).readDataPlot());
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString(), printed.toString().contains("InvalidClassException"));
        // The names are JVM array descriptors: short[], double[][], Integer[] and DataPlot[] are
        // permitted, and HashMap[] and Object[][] are not.
        assertTrue(SocketCliente.isPermittedClass("[S"));
        assertTrue(SocketCliente.isPermittedClass("[[D"));
        assertTrue(SocketCliente.isPermittedClass("[Ljava.lang.Integer;"));
        assertTrue(SocketCliente.isPermittedClass("[Lwelsalia.DataPlot;"));
        assertFalse(SocketCliente.isPermittedClass("[Ljava.util.HashMap;"));
        assertFalse(SocketCliente.isPermittedClass("[[Ljava.lang.Object;"));
    }

    @Test(timeout = 20000)
    public void selectFileWritesTabSeparatedRowsToChosenTxt() throws Exception {
        File file = new File(tmp.getRoot(), "rec.txt");
        // A one-element array lets the timer's lambda hand the chooser back to the test.
        JFileChooser[] chooser = new JFileChooser[1];
        // selectFile is expected to block in a modal chooser, so this Swing timer, firing every
        // 100 ms, finds the showing JDialog holding a JFileChooser, selects rec.txt and approves
        // it.
        javax.swing.Timer approver = new javax.swing.Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                    chooser[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                    chooser[0].setSelectedFile(file);
                    chooser[0].approveSelection();
                }
        });
        approver.start();
        new InterfazModBusControladorPhidgets().selectFile(new double[] {10, 21}, new double[] {-10, 2.5},
                new double[] {0.5, 10});
        approver.stop();
        // Each row holds time, first value and second value, tab-separated, taken from the same
        // index of selectFile's three arrays.
        assertEquals(Arrays.asList("10.0\t-10.0\t0.5", "21.0\t2.5\t10.0"), Files.readAllLines(file.toPath()));
        FileFilter filter = chooser[0].getFileFilter();
        // The filter accepts directories and .txt files and rejects .csv.
        assertTrue(filter.accept(tmp.getRoot()));
        assertTrue(filter.accept(file));
        assertFalse(filter.accept(new File(tmp.getRoot(), "rec.csv")));
    }
}
