// Stand-in for the device library: the hardware is the devices file.
package com.phidgets;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads the devices file (system property selnora.devices, default stubs/devices.txt) and runs
 * the 500 ms poll. One device a line: name;serial;version;key=v,v,...;... and # starts a comment.
 */
final class Devices {

    /** Keys the program sets; the other keys follow the file. */
    static final String[] OUTPUT_KEYS = {"out", "volt", "vel", "pos", "text"};

    /** Outputs of each device in this process, by serial, taken from the file the first time. */
    static final Map<Integer, Map<String, String[]>> outputs = new HashMap<>();

    private Devices() {
    }

    /*-------------------------------------------
         Leer el fichero: un dispositivo por línea
    ---------------------------------------------*/
    static Map<Integer, Selnora> read() {
        Map<Integer, Selnora> devices = new LinkedHashMap<>();
        String path = System.getProperty("selnora.devices", "stubs/devices.txt");
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path))) {
            String text;
            while ((text = reader.readLine()) != null) {
                int comment = text.indexOf('#');
                if (comment >= 0)
                    text = text.substring(0, comment);
                if (text.trim().isEmpty())
                    continue;
                try {
                    String[] fields = text.split(";");
                    Selnora device = new Selnora();
                    device.name = fields[0].trim();
                    device.serial = Integer.parseInt(fields[1].trim());
                    device.version = Integer.parseInt(fields[2].trim());
                    for (int i = 3; i < fields.length; i++) {
                        int equals = fields[i].indexOf('=');
                        device.values.put(fields[i].substring(0, equals).trim(),
                                fields[i].substring(equals + 1).split(",", -1));
                    }
                    devices.put(device.serial, device);
                } catch (RuntimeException ex) {
                    System.out.println("Bad device line: " + text);
                }
            }
        } catch (IOException ex) {
            System.out.println("IOException devices file " + path);
        }
        return devices;
    }

    /*-------------------------------------------
         Sondeo cada 500 ms en un hilo demonio
    ---------------------------------------------*/
    static Timer poll(Runnable step) {
        Timer timer = new Timer("selnora-devices", true);
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    step.run();
                } catch (RuntimeException ex) {
                    System.out.println("Exception in device listener: " + ex);
                }
            }
        }, 0, 500);
        return timer;
    }
}
