/*
 * Reads and prints eight KOut values, sets value i to -i, then prints all eight again.
 */
package welsalia;

public class TestFunction {

    public static void main(String[] args) throws Throwable {
        InterfazModBusControladorPhidgets modBusMaster = new  InterfazModBusControladorPhidgets();
        
        // The host is the first command-line argument, or a fixed default when none is given.
        modBusMaster.connect(args.length > 0 ? args[0] : "192.168.5.252",502);
        
        
        for( int i=0;i<8;i++)
          System.out.println("KOut ="+modBusMaster.getKOut(i));
          
        for( int i=0;i<8;i++)
            modBusMaster.setKOut(i,-1*i);
        
        for( int i=0;i<8;i++)
          System.out.println("KOut ="+modBusMaster.getKOut(i));
        
        
        
    }
}
