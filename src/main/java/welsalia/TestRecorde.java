/*
 * Starts recorder 3 on a local Modbus controller and prints its time buffer every 100 ms forever.
 */
package welsalia;

public class TestRecorde {

    public static void main(String[] args) throws Throwable {
        InterfazModBusControladorPhidgets modBusMaster = new  InterfazModBusControladorPhidgets();
        modBusMaster.connect("127.0.0.1",502);
        // start() is called before setStart() on the same recorder; readRecord(3) then reads from
        // that index.
        modBusMaster.recorde[3].start();
        modBusMaster.recorde[3].setStart();
        for(;;){
            DataRecord dr = modBusMaster.readRecord(3);
            double buffer1[]= dr.getBufferTime();
            System.out.println(" ");
            for(int j=0;j<buffer1.length;j++)
                        System.out.print(" "+buffer1[j]);
           
            System.out.println(" ");
            
        
             InterfazModBusControladorPhidgets.delay(100);           
        }
    }
}
