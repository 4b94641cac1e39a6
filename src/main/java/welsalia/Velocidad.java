/*
 * Configures PID index 2 with setpoint 0 and PWM channel 0 at power 0, on a host taken from the
 * first argument, then prints error, power and control output.
 */
package welsalia;

public class Velocidad {

    public static void main(String[] args)  throws Throwable  {
       
     
    InterfazModBusControladorPhidgets modBusMaster = new InterfazModBusControladorPhidgets();
    modBusMaster.connect(args.length > 0 ? args[0] : "192.168.1.8",502);
    modBusMaster.setupPID(2, 0.0, 10.0, 0.0, 0.0, -10.0, 10.0, 'P', 0, 1);
    modBusMaster.setpoint(2, 0.0);
    modBusMaster.setControlOutPWM(0, -1 );
    modBusMaster.setPowerPWM(0, 0.0);
    // The loop has no delay, so it prints as fast as the calls return.
    for(;;){
        System.out.println("Error "+modBusMaster.getError(2));
        System.out.println("Volt "+modBusMaster.getPowerPWM(0));
        System.out.println("Control" +modBusMaster.getControlOutPWM(0));
    }
    
}
}
