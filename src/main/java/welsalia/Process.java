package welsalia;

/**
 * Thread that runs the Modbus slave of an interface kit: it builds the slave, then calls process()
 * in a loop with a pause between calls.
 */
public class Process extends Thread {

    String ip;
    int port;
    int serialNumber;

    public Process(String ip, int port, int serialNumber) {
        this.ip = ip;
        this.port = port;
        this.serialNumber = serialNumber;
    }

    /*-------------------------------------------
         Bucle del esclavo: placa <-> Modbus
    ---------------------------------------------*/
    public void run() {
        SlaveModBusPhidgetsIK888 slave = new SlaveModBusPhidgetsIK888(ip, port, serialNumber);
        while (true) {
            slave.process();
            // Pausa de 20 ms entre dos ciclos
            slave.delay(20);
        }
    }
}
