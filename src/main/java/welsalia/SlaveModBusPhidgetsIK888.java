/*
 * Exposes an eight-channel digital and analog interface board as a Modbus TCP slave with unit ID
 * 15. The constructor builds a process image of eight coils, eight discrete inputs and eight input
 * registers, then starts a listener on the given address and port. Each process() call reads the
 * board, copies its inputs into the discrete inputs and input registers that clients read, and
 * writes to the board any coil that differs from the board's output. main only parses and echoes
 * the command line, then hands ip, port and serial number to a Process object.
 */
package welsalia;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusTCPListener;
import net.wimpi.modbus.procimg.SimpleDigitalIn;
import net.wimpi.modbus.procimg.SimpleDigitalOut;
import net.wimpi.modbus.procimg.SimpleInputRegister;
import net.wimpi.modbus.procimg.SimpleProcessImage;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.selnora.InterfaceDigitalIOAnalogIn;

/**
 * The application will simulate a ModbusTCP server on a local endpoint.
 */
public class SlaveModBusPhidgetsIK888 {

    /**
     * Board output states from the latest process() call; they are compared against the coils to
     * decide which outputs to write.
     */
    boolean [] outDigPhidgets = {false,false,false,false,false,false,false,false};
    static int  numberOutDigPhidgets=8;
    
    boolean [] processOutDig = {false,false,false,false,false,false,false,false};
    int  numberProcessOutDig=8;
    
    /**
     * Board digital inputs from the latest process() call; the same values are also copied into
     * simpleDigitalIn.
     */
    boolean [] inDigPhidgets = {false,false,false,false,false,false,false,false};
    static int numberInDigPhidgets = 8;
    static int  numberInAnalogPhidgets=8;
    int[] inAnalogPhidgets = {0,0,0,0,0,0,0,0};
    
    // Phidgets
    InterfaceDigitalIOAnalogIn ik = new InterfaceDigitalIOAnalogIn();
    
    // ModBus
    ModbusTCPListener listener = null;
    /**
     * Set from ip in the constructor; stays null if the name cannot be resolved.
     */
    InetAddress addr = null;
    String ip = "127.0.0.1";
    int port = 502;
    
    /**
     * Index i of each array is the i-th point of its kind added to spi, so coil 0 maps to board
     * output 0, discrete input 0 to board input 0, and so on.
     */
    SimpleDigitalOut[] simpleDigitalOuts;
    SimpleDigitalIn[] simpleDigitalIn;
    SimpleInputRegister[] simpleInputRegisters;
    
    SimpleProcessImage spi;
       

    /**
     * Constructs a SlaveModBus object
     * @param ip the IP port in format xxx.xxx.xxx.xxx 
     * @param port the port (502 is default port)
     * @param serialNumber Serial number of Selnora
     */
    
    public SlaveModBusPhidgetsIK888(String ip, int port, int serialNumber){

        this.ip = ip;
        this.port = port;
        ik.setup(serialNumber);
        
        // These arrays must exist before the init methods run, because those methods fill them
        // element by element.
        simpleDigitalOuts = new SimpleDigitalOut[numberOutDigPhidgets];
        simpleDigitalIn = new SimpleDigitalIn[numberInDigPhidgets];
        simpleInputRegisters = new SimpleInputRegister[numberInAnalogPhidgets];
        
        spi = new SimpleProcessImage();

        
	// Each call fills a separate table of spi. All three finish before the image is handed to the
	// coupler and before the listener starts, so no request sees a partly built image.
	initSimpleDigitalOuts();
	initSimpleDigitalIn();
	initSimpleAnalogIn();

        // ModbusCoupler.getReference() returns one shared instance, so this image and unit ID
        // apply process-wide; clients must address unit 15.
        ModbusCoupler.getReference().setProcessImage(spi);
        ModbusCoupler.getReference().setMaster(false);
        ModbusCoupler.getReference().setUnitID(15);

        if (Modbus.debug)
                    System.out.println("Listening...");
        // The argument 4 is the listener's handler pool size.
        listener = new ModbusTCPListener(4);
        listener.setPort(port);

        // If the host cannot be resolved, the constructor prints the name and returns, leaving the
        // object built but the listener never started.
        try {
            addr = InetAddress.getByName(ip);
        } catch (UnknownHostException ex) {
            System.out.println("UnknownHostException "+ip);
            return;
        }
        
        listener.setAddress(addr);
        listener.start();


    }
    
    /**
     * This method correctly sets up the digital outs on the process image.
     */
    void  initSimpleDigitalOuts() {
            for(int i=0;i<numberOutDigPhidgets;i++){
                // Coils start false, so the first process() call turns off any board output that
                // is on, unless a client has already set that coil.
                simpleDigitalOuts[i] = new SimpleDigitalOut(false);
                spi.addDigitalOut(simpleDigitalOuts[i]);
            }
    }

    void  initSimpleDigitalIn(){
            for(int i=0;i<numberInDigPhidgets;i++){
                 simpleDigitalIn[i] = new SimpleDigitalIn(false);
                 spi.addDigitalIn(simpleDigitalIn[i]);
             }
    }
    
    void  initSimpleAnalogIn(){
            for(int i=0;i<numberInAnalogPhidgets;i++){
                 simpleInputRegisters[i] = new SimpleInputRegister(0);
                 spi.addInputRegister(simpleInputRegisters[i]);
             }
    }
    
    /**
     * Check the digital outs of the Phidgets IK 888 istead to verify if a client had written any
     * digital output.
     * We want a bidirectional behaviour
     * Master------modbus-- >only digital outs 
     *          <--modbus----
     * Phidgets-------USB---- digital outs + digital Ins + Analog Ins
     */
    boolean [] getPhidgetsOut(){
       boolean[] o =new boolean[numberOutDigPhidgets];
        for(int i=0;i<numberOutDigPhidgets;i++){
                o[i]= ik.digitalOutputStatus(i);
         }
         return o;
    }
    
    /**
     * Besides returning the inputs, this publishes each one to discrete input i, so calling it
     * updates what clients read.
     */
    boolean [] getPhidgetsIn(){
       boolean[] o =new boolean[numberInDigPhidgets];
        for(int i=0;i<numberInDigPhidgets;i++){
                o[i]= ik.getDigital(i);
                simpleDigitalIn[i].set(o[i]);
         }
         return o;
    }
    
    /**
     * Same pattern for analog input: the raw AD value becomes input register i. For example, a
     * reading of 512 on channel 3 makes input register 3 return 512.
     */
    int [] getPhidgetsInAnalog(){
       int[] o =new int[numberInAnalogPhidgets];
        for(int i=0;i<numberInAnalogPhidgets;i++){
                o[i]= ik.readAnalogADValue(i);
                simpleInputRegisters[i].setValue(o[i]);
         }
         return o;
    }
    
    
    /**
     * Call repeatedly. The reads must come first because the loop compares coils with fresh output
     * states. Data flows only from coils to the board: if a client sets coil 2 true while board
     * output 2 is false, setDigitalOut(2, true) runs. If output 2 is later changed on the board
     * directly, the coil value rewrites it on the next call.
     */
    void process(){
        outDigPhidgets = getPhidgetsOut();
        inDigPhidgets =getPhidgetsIn();
        inAnalogPhidgets = getPhidgetsInAnalog();
        
        for(int i =0;i<numberOutDigPhidgets;i++){
            if(simpleDigitalOuts[i].isSet()!=outDigPhidgets[i]){
                ik.setDigitalOut(i, simpleDigitalOuts[i].isSet());
            }
        }
    }

   
    /**
     * Sleeps t milliseconds; an interrupt ends the sleep early and the method returns normally.
     */
    void delay(int t){
        try{
            Thread.sleep(t);
        }catch(InterruptedException ex){
            
        }
    }
    
    /**
     * Main method that handles passed parameters and starts the slave.
     * 
     * @param args command-line parameters
     */
    public static void main(String[] args) {


        // Accumulates the effective arguments so they can be printed back as the command being
        // run.
        String lineCommand = "slavemodbus ";
        // These defaults are always overwritten by the three positional arguments, which are
        // required.
        int serialNumber = 178325;
        String   ip = "127.0.0.1";
        int port = 502;
        
        // create the command line parser
        CommandLineParser parser = null;
        CommandLine cmdLine = null;
        try {
            // option arguments definition
            Options options = new Options();
            options.addOption("p", "port", true, "Puerto del VRPU");
            options.addOption("i", "ip", true, "IP del Phidgets");
            options.addOption("h", "help", false, "Imprime el mensaje de ayuda");
            options.addOption("io", "initoutput", true, "Primera salida del VRPU");
            options.addOption("lo", "lastoutput", true, "Ultima salida del VRPU");           
            
            parser = new BasicParser();
            cmdLine = parser.parse(options, args);
           
            String[] arg = cmdLine.getArgs();
            // Options do not count toward the three positional arguments. With any other count,
            // the usage line is printed even if -h was given, because the help check comes later.
            if (arg.length != 3) {
                System.out.println("slavemodbus ip port SerialNumber  [-io initoutput] [-lo lastoutput]");
                return;
            }

            
            
            
            ip = arg[0];
            // A non-numeric port or serial number throws NumberFormatException, which the
            // ParseException handler below does not catch. That handler prints an unknown option
            // or a missing option value, and nothing starts.
            port = Integer.parseInt(arg[1]);
            serialNumber = Integer.parseInt(arg[2]);
            
            lineCommand = lineCommand+ip+" "+port+" "+serialNumber;
            
            if (cmdLine.hasOption("h")) {
                // Muestra help
                new HelpFormatter().printHelp("virtuaRPU", options);
                return;
            }
            
           
            // Mininaro y MAximo de salidas
            
            int initOutput;
            int lastOutput;
            
            // initOutput and lastOutput only feed the printed summary; they are not passed to
            // Process.
            if (cmdLine.hasOption("initoutput")) {
                initOutput = Integer.parseInt(cmdLine.getOptionValue("initoutput"));
                lineCommand = lineCommand+" -io "+initOutput;
            }
            else{
                initOutput = 0;
                lineCommand = lineCommand+" -io "+initOutput;
            }
            
            if (cmdLine.hasOption("lastoutput")) {
                // lastOutput is one past the last output, an exclusive bound: -lo 5 stores 6 and
                // echoes 5. With the defaults 0 and 8, the summary reports 8 outputs, from 0 to 7.
                lastOutput = Integer.parseInt(cmdLine.getOptionValue("lastoutput")) +1;
                lineCommand = lineCommand+" -lo "+(lastOutput-1);
            }
            else{
                lastOutput = 8;
                lineCommand = lineCommand+" -lo "+(lastOutput-1);
            }
            
             System.out.println("Inicializada ");
             System.out.println("Ejecutando "+lineCommand);
             System.out.println("La regleta definida tiene "+(lastOutput-initOutput)+" salida empieza en output "+initOutput+" termina en la output "+(lastOutput-1));
        }
        catch (ParseException ex) {
            System.out.println(ex.getMessage());
            return;
        }
        
        
        
        // Only ip, port and serialNumber are passed on from the parsed command line.
        Process process = new Process(ip,port,serialNumber);
        process.start();
        System.out.println("Sistema modbus de SARLAB para Phidgets activo");
    }
}
