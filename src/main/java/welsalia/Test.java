/*
 * Connects to a Modbus server on localhost port 502, sets Tm to 10 and prints the value getTm
 * returns.
 */
package welsalia;

/**
 * Test controlador PID
 *
 */
public class Test {
    public static void main(String[] args)  throws Exception  {

        InterfazModBusControladorPhidgets modBusMaster  =   new InterfazModBusControladorPhidgets();
        modBusMaster.connect("127.0.0.1",502);  
        modBusMaster.setTm(10);
        System.out.println("Status "+modBusMaster.getTm());
    

    }
}
