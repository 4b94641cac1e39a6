/*
 * Connects to a local Modbus server on port 502 and configures index 3 through setupGTF with two
 * eight-element arrays, each 1 followed by zeros. It then prints readings once a second without
 * end.
 */
package welsalia;

public class TestFTG {

    public static void main(String[] args) throws Throwable {
        InterfazModBusControladorPhidgets modBusMaster = new  InterfazModBusControladorPhidgets();
        modBusMaster.connect("127.0.0.1",502);
        double[] n = new double[8];
        
        n[0]=1;
        n[1]=0;
        n[2]=0;
        n[3]=0;
        n[4]=0;
        n[5]=0;
        n[6]=0;
        n[7]=0;
        
        
        double[] d = new double[8];
        
        d[0]=1;
        d[1]=0;
        d[2]=0;
        d[3]=0;
        d[4]=0;
        d[5]=0;
        d[6]=0;
        d[7]=0;
        
        
         modBusMaster.setupGTF(3, -5.0, n, d, -10.0, 10.0, 'A', 1);
       
        // Error, GTF status and the AD value use index 3, matching the setupGTF call, while
        // voltage and control output use index 1.
        for(;;){
            
           System.out.println("Error "+modBusMaster.getError(3));
           System.out.println("Volt "+modBusMaster.getVoltage(1));
           System.out.println("Enable GTF ="+modBusMaster.getStatusGTF(3));
            
           System.out.println("Volt "+modBusMaster.readAnalogADValue(3));
           System.out.println("Control" +modBusMaster.getControlOutAnalog(1));

           InterfazModBusControladorPhidgets.delay(1000);           
        }
    }
}
