/*
 * Wraps a modbus4j TCP master to drive a remote slave whose register map holds digital outputs and
 * inputs, analog values, relay coils and a set of PID loops. connect builds the master from the
 * ip, port and slaveId fields and must run before any other call, since every read and write goes
 * through the shared master field. The low-level methods send one raw request each and take the
 * slave id as an argument. The named helpers use the slaveId field and either build a
 * ModbusLocator or call the low-level methods, with offsets from the slave's register map. None of
 * the request methods lets a Modbus exception reach the caller: each prints a line and returns
 * null, false, -1 or 0, or just returns for the void writes. setupPID chains the PID helpers into
 * one configuration step.
 */
package welsalia;

import com.serotonin.modbus4j.ModbusFactory;
import com.serotonin.modbus4j.ModbusLocator;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.ip.IpParameters;
import com.serotonin.modbus4j.msg.ReadCoilsRequest;
import com.serotonin.modbus4j.msg.ReadCoilsResponse;
import com.serotonin.modbus4j.msg.ReadDiscreteInputsRequest;
import com.serotonin.modbus4j.msg.ReadDiscreteInputsResponse;
import com.serotonin.modbus4j.msg.ReadExceptionStatusRequest;
import com.serotonin.modbus4j.msg.ReadExceptionStatusResponse;
import com.serotonin.modbus4j.msg.ReadHoldingRegistersRequest;
import com.serotonin.modbus4j.msg.ReadHoldingRegistersResponse;
import com.serotonin.modbus4j.msg.ReadInputRegistersRequest;
import com.serotonin.modbus4j.msg.ReadInputRegistersResponse;
import com.serotonin.modbus4j.msg.ReportSlaveIdRequest;
import com.serotonin.modbus4j.msg.ReportSlaveIdResponse;
import com.serotonin.modbus4j.msg.WriteCoilRequest;
import com.serotonin.modbus4j.msg.WriteCoilResponse;
import com.serotonin.modbus4j.msg.WriteCoilsRequest;
import com.serotonin.modbus4j.msg.WriteCoilsResponse;
import com.serotonin.modbus4j.msg.WriteMaskRegisterRequest;
import com.serotonin.modbus4j.msg.WriteMaskRegisterResponse;
import com.serotonin.modbus4j.msg.WriteRegisterRequest;
import com.serotonin.modbus4j.msg.WriteRegisterResponse;
import com.serotonin.modbus4j.msg.WriteRegistersRequest;
import com.serotonin.modbus4j.msg.WriteRegistersResponse;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An instance has no connection until connect runs, and every request reads master without a null
 * check, so close or any request made before connect fails with a NullPointerException.
 */
public class MasterModbusPhidgets 
{
    /**
     * Defaults used by the no-argument constructor and by connect(): the local host on the
     * standard Modbus TCP port 502, slave 15.
     */
    String  ip="127.0.0.1" ;
    int port=502;
    /**
     * Slave addressed by every locator-based helper and by the wrappers that call writeCoil,
     * readCoil, writeRegister and readHoldingRegisters; the low-level methods ignore it and use
     * their own slaveId argument.
     */
    int slaveId=15;
    /**
     * Rebuilt on each connect from ip and port; nothing else in the class reads it once the master
     * is created.
     */
    IpParameters params  ;
    /**
     * Shared by all requests; null until the first connect, and destroyed and replaced on each
     * later connect.
     */
    ModbusMaster master ;
    
    
    /**
     * Only stores the endpoint and slave; no connection is made until connect is called.
     */
    public MasterModbusPhidgets (String ip , int port, int slaveId){
        this.ip=ip;
        this.port=port;
        this.slaveId=slaveId;
        
    }
    public MasterModbusPhidgets (){
    }
    
    /**
     * Returns false only when init throws ModbusInitException. The master is assigned before init,
     * so after a failure it still holds the new, uninitialised master, which the next connect
     * destroys. Each request waits up to 4000 ms and is retried 5 times, so an unreachable slave
     * can hold a caller for more than one timeout.
     */
    public  boolean connect() 
    {
        try {
           // A master of an earlier connect is released first.
           if (master!=null)
               master.destroy();
           params = new IpParameters();
            params.setHost(ip);
        params.setPort(port);
        master = new ModbusFactory().createTcpMaster(params, true);
        master.setTimeout(4000);
        master.setRetries(5);
        master.init(); 
        return true;    
        } catch (ModbusInitException ex) 
        {
           System.out.println("ModbusInitException connect");
           return false;
        }
    }
     /**
      * Same steps as connect(), but it first overwrites the ip and port fields, so a later
      * connect() reuses these values even when this attempt fails.
      */
     public  boolean connect(String ip, int port) {
        try 
        {
            this.port=port;
            this.ip=ip;
            if (master!=null)
                master.destroy();
            params = new IpParameters();
            params.setHost(ip);
            params.setPort(port);
            master = new ModbusFactory().createTcpMaster(params, true);
            master.setTimeout(4000);
            master.setRetries(5);
            master.init(); 
            return true;    
        } catch (ModbusInitException ex) 
        {
           System.out.println("ModbusInitException connect");
           return false;
        }
    }
/**
 * Requires a prior connect, since master is null until then.
 */
public  void close( ){

master.destroy();

}
/**
 * Reads len coils starting at address start. An exception reply from the slave and a transport
 * failure both return null, so callers such as digitalReleStatus and getStatusPID must test for
 * null before indexing.
 */
public  boolean[] readCoil(int slaveId, int start, int len)
{
               
                try 
                {
           ReadCoilsRequest request = new ReadCoilsRequest(slaveId, start, len); 
                ReadCoilsResponse response = (ReadCoilsResponse)master.send(request); 
                
                    if (response.isException()) 
                    {
                    System.out.println("Exception response: message=" +response.getExceptionMessage());
                    return null;
                    }
                    else 
                    {
                    return response.getBooleanData();
                    }
            } catch (ModbusTransportException e) 
            {
           System.out.println("ModbusTransportException readCoil");
           return null;
            }
}
//Función para leer entradas discretas
public  boolean[] readDiscreteInput(int slaveId, int start, int len)
{

       // Same null contract as readCoil, but the request targets the slave's discrete inputs.
       try {
         ReadDiscreteInputsRequest request = new ReadDiscreteInputsRequest(slaveId, start, len);
         ReadDiscreteInputsResponse response = (ReadDiscreteInputsResponse)master.send(request);

        if (response.isException()) {
            System.out.println("Exception response: message=" +response.getExceptionMessage());

        return null;
        }
        else {
            return response.getBooleanData();
        }
       } catch (ModbusTransportException e) {

            System.out.println("ModbusTransportException readDiscreteInput");
            return null;
        }
}
/**
 * Returns the raw 16-bit values as signed shorts, so a register holding 40000 comes back as
 * -25536. It also prints them to standard output before returning. Null means an exception reply
 * or a transport failure.
 */
public  short[] readHoldingRegisters(int slaveId, int start, int len){
    
    try {
              ReadHoldingRegistersRequest request = new ReadHoldingRegistersRequest(slaveId, start, len); 
              ReadHoldingRegistersResponse response = (ReadHoldingRegistersResponse)master.send(request); 

             if (response.isException()) {
             System.out.println("Exception response: message=" +response.getExceptionMessage());
             return null;
             }
             else {
             System.out.println(Arrays.toString(response.getShortData()));
            return response.getShortData();
             }
        } catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException readHoldingRegisters");
            return null;
        }

}
//Función para leer registros de entrada
public  short[] readInputRegisters(int slaveId, int start, int len){
    // Same as readHoldingRegisters, including the printout and the null contract, but against the
    // input registers.
    try {
      ReadInputRegistersRequest request = new ReadInputRegistersRequest(slaveId, start, len); 
      ReadInputRegistersResponse response = (ReadInputRegistersResponse)master.send(request); 
             if (response.isException()) {
             System.out.println("Exception response: message=" +response.getExceptionMessage());
             return null;
             }
             else {
             System.out.println(Arrays.toString(response.getShortData()));
                return response.getShortData();
             }
        } catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException readInputRegisters");
            return null;
        }

}

/**
 * Returns the status byte from the slave, or -1 after an exception reply or a transport failure.
 */
public  byte readExceptionStatus(int slaveId){

    try {
      ReadExceptionStatusRequest request = new ReadExceptionStatusRequest(slaveId); 
     
    ReadExceptionStatusResponse response = (ReadExceptionStatusResponse)master.send(request); 
             if (response.isException()) {
             System.out.println("Exception response: message=" +response.getExceptionMessage());
             return -1;
             }
             else {
            return response.getExceptionStatus();
             }
        } catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException status");
            return -1;
        }
}
/**
 * Returns the raw payload of the report-slave-id reply, or null on an exception reply or a
 * transport failure.
 */
public  byte[] reportSlaveId(int slaveId){
     try {
      ReportSlaveIdRequest request = new ReportSlaveIdRequest(slaveId); 
        ReportSlaveIdResponse response = (ReportSlaveIdResponse)master.send(request); 
        if (response.isException()) {
             System.out.println("Exception response: message=" +response.getExceptionMessage());
             return null;
             }
             else {
            return response.getData();
             }
        } catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException reportSlave");
            return null;
        }

}
/**
 * Writes values.length coils from start. The outcome is only printed, so a caller cannot tell
 * success from failure.
 */
public  void writeCoils(int slaveId, int start, boolean[] values){
    try {
            WriteCoilsRequest request = new WriteCoilsRequest(slaveId, start, values);
             
    WriteCoilsResponse response = (WriteCoilsResponse)master.send(request); 

             if (response.isException()) {
             System.out.println("Exception response: message=" +response.getExceptionMessage());

             }
             else {
             System.out.println("Success");
             }
             
            
        } catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException writeCoils");
           
        }
}
 /**
  * Single-coil write used by setReleOut and enablePID; true only when the slave answers without an
  * exception.
  */
 public  boolean writeCoil(int slaveId, int offset, boolean value) {
        try 
        {
            WriteCoilRequest request = new WriteCoilRequest(slaveId, offset, value);

            WriteCoilResponse response = (WriteCoilResponse)master.send(request);

           if (response.isException()) {
            System.out.println("Exception response: message=" +response.getExceptionMessage());

             return false;
            }
           else {
            System.out.println("Success");
             return true;
          }
        }catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException writeCoil");

            return false;
        }
    }
 
 /**
  * Writes one register. setControlOutAnalog, setControlPWM, setTypePID and setControlT return its
  * result unchanged.
  */
 public  boolean writeRegister(int slaveId, int offset, int value){
    try {
        WriteRegisterRequest request = new WriteRegisterRequest(slaveId, offset, value);
 
      WriteRegisterResponse response = (WriteRegisterResponse)master.send(request); 
        if (response.isException()) {
            System.out.println("Exception response: message=" +response.getExceptionMessage());

            return false;
            }
        else {
            System.out.println("Success");
            return true;
        }
        } catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException writeRegister");

            return false;
        }
}
/**
 * Writes values.length registers from start; like writeCoils, it reports the outcome only by
 * printing.
 */
public  void writeRegisters(int slaveId, int start, short[] values) {
        try 
        {
            WriteRegistersRequest request = new WriteRegistersRequest(slaveId, start, values);

            WriteRegistersResponse response = (WriteRegistersResponse)master.send(request);

        if (response.isException()) {
            System.out.println("Exception response: message=" +response.getExceptionMessage());

            }
        else {
            System.out.println("Success");
          }
        } catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException writeRegister");

        }
    }

/**
 * Asks the slave to change the register at offset by combining it with the and and or masks; the
 * outcome is only printed.
 */
public  void writeMaskRegister(int slaveId, int offset, int and, int or) {
        try {
            WriteMaskRegisterRequest request = new WriteMaskRegisterRequest(slaveId, offset, and,
                or);

            WriteMaskRegisterResponse response = (WriteMaskRegisterResponse) master.send(request);

            if (response.isException()) {
                System.out.println("Exception response: message=" +response.getExceptionMessage());

            }
            else {
                System.out.println("Success");
            }
        }catch (ModbusTransportException e) {
           System.out.println("ModbusTransportException writeMaskRegister");

        }
}

/**
 * Pauses the calling thread for t milliseconds. An interrupt ends the pause early and is
 * swallowed, so the thread's interrupt flag is left cleared.
 */
static void delay(int t){
        try {
        Thread.sleep(t);
        } catch (InterruptedException ex) {}
}  



/**
 * Rounds to three decimals: 1.23456 becomes 1234.56, rint gives 1235.0, and the result is 1.235.
 * rint sends exact halves to the even neighbour, so a product of 2.5 becomes 2.0.
 */
public double round(double numero) {
return Math.rint(numero * 1000.0) / 1000.0;
    }
    /**
     * Writes one bit through a locator in register range 1, where index 2 maps to address 2; org
     * is fixed at 0. Returns false on a transport failure or an error reply.
     */
    public  boolean setDigitalOut(int ind,boolean value) {//ind from 0
       try {
            int org=0;
            ModbusLocator loc=new ModbusLocator(slaveId,1,org+ind,1);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    }
      /**
       * Reads back the locator that setDigitalOut writes. A failure also yields false, so false
       * cannot tell an off output from a failed read.
       */
      public  boolean getDigitalOutputStatus(int ind) {//ind from 0
        try {
            int org=0;
            ModbusLocator loc=new ModbusLocator(slaveId,1,org+ind,1);
           return (Boolean) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    }
     
      /**
       * Same pattern as getDigitalOutputStatus, but with register range 2 instead of 1.
       */
      public  boolean getDigitalIn(int ind) {//ind from 0
        try {
            int org=0;
            ModbusLocator loc=new ModbusLocator(slaveId,2,org+ind,1);
           return (Boolean) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    }
     /**
      * Reads one register of range 4 at address ind with data type 2 and returns it as an int, or
      * -1 on failure.
      */
     public  int readInputAnalogShortUnsigned(int ind) {//ind from 0
        try {
            int org=0;
            ModbusLocator loc=new ModbusLocator(slaveId,4,org+ind,2);
         
           return (int) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return -1;
        }
    }
     
     
     /**
      * Same address as readInputAnalogShortUnsigned, but with data type 3 and a result narrowed to
      * short, so it lies between -32768 and 32767; -1 is also the failure value.
      */
     public  int readInputAnalogShort(int ind) {//ind from 0
        try {
            int org=0;
            ModbusLocator loc=new ModbusLocator(slaveId,4,org+ind,3);
            return (short) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return -1;
        }
    }
     
     
     /**
      * Writes one value with data type 14 in register range 3. Consecutive indexes sit 4 registers
      * apart, so org 32 and ind 1 target register 36. The caller supplies org, so this method can
      * address any block of the map.
      */
     public  boolean setAnalogOutDouble(int org,int ind,double value) {//ind from 0
        try {

            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(4*ind),14);
         
           master.setValue(loc, value);
           return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    }
      /**
       * Reads what setAnalogOutDouble writes at the same org and ind; 0 on failure, which a stored
       * 0.0 cannot be told apart from.
       */
      public  double getAnalogOutDouble(int org, int ind) {//ind from 0
        try {
          ModbusLocator loc=new ModbusLocator(slaveId,3,org+(4*ind),14);         
           return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }
      /**
       * Indexes step by one register here, so org 16 with ind 0 and 1 gives registers 16 and 17;
       * data type 3 matches getAnalogOutShow.
       */
      public  boolean setAnalogOutShow(int org,int ind,int value) {//ind from 0
        try {

            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(ind),3);
         
           master.setValue(loc, value);
           return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    }
     /**
      * Narrowed to short like readInputAnalogShort; returns 0 on failure.
      */
     public  int getAnalogOutShow(int org, int ind) {//ind from 0
        try {
          ModbusLocator loc=new ModbusLocator(slaveId,3,org+(ind),3);         
           return (short) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }
     
     /**
      * Same addressing as setAnalogOutShow but with data type 2, the variant main uses to store
      * 40000, which is above the 32767 a short can hold.
      */
     public  boolean setAnalogOutShowUnsigned(int org,int ind,int value) {//ind from 0
        try {

            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(ind),2);
         
           master.setValue(loc, value);
           return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    }
     /**
      * Reads with data type 2 and casts to int; 0 on failure.
      */
     public  int getAnalogOutShowUnsigned(int org, int ind) {//ind from 0
        try {
          ModbusLocator loc=new ModbusLocator(slaveId,3,org+(ind),2);         
           return (int) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }
     
     /**
      * Indexes step by two registers, so org 0 with ind 0 and 1 hits registers 0 and 2. main
      * stores 400000 here, which needs more than one 16-bit register.
      */
     public  boolean setAnalogOutInteger(int org,int ind,int value) {//ind from 0
        try {

            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(2*ind),5);
         
           master.setValue(loc, value);
           return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    }
     /**
      * Reads what setAnalogOutInteger writes at the same org and ind; 0 on failure.
      */
     public  int getAnalogOutInteger(int org, int ind) {//ind from 0
        try {
          ModbusLocator loc=new ModbusLocator(slaveId,3,org+(2*ind),5);         
           return (int) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }
     
      /**
       * Same four-register stride as setAnalogOutDouble, but with data type 11 and a long value.
       */
      public  boolean setAnalogOutlong(int org,int ind,long value) {//ind from 0
        try {

            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(4*ind),11);
         
           master.setValue(loc, value);
           return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    }
     /**
      * Counterpart of setAnalogOutlong at the same addresses; 0 on failure.
      */
     public  long getAnalogOutLong(int org, int ind) {//ind from 0
        try {
          ModbusLocator loc=new ModbusLocator(slaveId,3,org+(4*ind),11);         
           return (long) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }
     
     
    /**
     * PWM values start at register 16, with the same data type and four-register stride as
     * setAnalogOutDouble, so index 1 is register 20. main's setAnalogOutShow(16, 0, -1) writes
     * into the first of these registers.
     */
    public  boolean setPowerPWM(int index,double value) {
        try {
            int org=16;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(4*index),14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    } 
    /**
     * Reads the value setPowerPWM writes for the same index; 0 on failure.
     */
    public  double getPowerPWM(int index) {
         try {
            int org=16;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(4*index),14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }
    
    /**
     * Relay outputs are coils 12 to 15: index 0 to 3 plus offset 12, so index 3 writes coil 15.
     * Any other index returns false without touching the slave.
     */
    public  boolean setReleOut(int ind,boolean value) {//ind from 0
        int ofs=12;
        if(ind<=3 && ind>=0){
            return writeCoil(slaveId,ofs+ind,value);
        }
        else return false;    
    }
    /**
     * Reads one coil from the relay block. false covers an off relay, an index outside 0 to 3 and
     * a failed read. The null test must stay before value[0].
     */
    public  boolean digitalReleStatus(int ind)
    {
            int ofs=12;
        if(ind<=3 && ind>=0)
        {
            boolean[] value=readCoil(slaveId,ofs+ind,1);
            return value!=null && value[0];
        }
        else return false; 
    }   

    /**
     * Each PID index owns a 16-register block starting at 32. Setpoint, Kp, Ki and Kd sit four
     * registers apart in it, at 32, 36, 40 and 44 for index 0, and index 1 puts the setpoint at
     * 48. No range check is made on index.
     */
    public  boolean setpoint(int index,double value) {
        try {
            int org=32;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(16*index),14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    } 
    /**
     * Reads the setpoint of the given PID block; 0 on failure.
     */
    public  double getsetpoint(int index) {
         try {
            int org=32;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(16*index),14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }
    /**
     * Kp sits 4 registers after the setpoint of the same block, so index 2 gives 36 + 32 = 68.
     */
    public  boolean setKp(int index,double value) {
        try {
            int org=36;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(16*index),14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    } 
    /**
     * Reads Kp at 36 + 16 * index; 0 on failure.
     */
    public  double getKp(int index) {
         try {
            int org=36;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(16*index),14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }    
    /**
     * Ki is 8 registers into each PID block, so index 0 uses 40 and index 1 uses 56.
     */
    public  boolean setKi(int index,double value) {
        try {
            int org=40;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(16*index),14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    } 
    /**
     * Reads Ki at 40 + 16 * index; 0 on failure.
     */
    public  double getKi(int index) {
         try {
            int org=40;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(16*index),14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }    
    /**
     * Kd sits 12 registers into each block, so index 1 gives 60, four registers before the next
     * block's setpoint at 64.
     */
    public  boolean setKd(int index,double value) {
        try {
            int org=44;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(16*index),14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    } 
    /**
     * Reads Kd at 44 + 16 * index; 0 on failure.
     */
    public  double getKd(int index) {
         try {
            int org=44;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(16*index),14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }    
    /**
     * Input limits use their own table from register 160, with 8 registers per index and the
     * minimum first, so index 2 puts it at 176.
     */
    public  boolean setVinMin(int index,double value) {
        try {
            int org=160;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(8*index),14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    } 
    /**
     * Reads the minimum at 160 + 8 * index; 0 on failure.
     */
    public  double getVinMin(int index) {
         try {
            int org=160;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(8*index),14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }    
    /**
     * The maximum follows the minimum of the same index 4 registers later, so index 2 uses 180.
     */
    public  boolean setVinMax(int index,double value) {
        try {
            int org=164;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(8*index),14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    } 
    /**
     * Reads the maximum at 164 + 8 * index; 0 on failure.
     */
    public  double getVinMax(int index) {
         try {
            int org=164;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(8*index),14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }    
    /**
     * Error values start at register 224 with one four-register slot per index, so index 3 is
     * register 236.
     */
    public  boolean setError(int index,double value) {
        try {
            int org=224;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(4*index),14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return false;
        }
    } 
    /**
     * Reads the value at 224 + 4 * index; 0 on failure.
     */
    public  double getError(int index) {
         try {
            int org=224;
            ModbusLocator loc=new ModbusLocator(slaveId,3,org+(4*index),14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return 0;
        }
    }    
    /**
     * The enable flag of PID ind is coil 16 + ind, the coil getStatusPID reads. Unlike the relay
     * methods, it makes no range check; setupPID is its only caller.
     */
    private  boolean enablePID(int ind,boolean value) {
        int ofs=16;
            return writeCoil(slaveId,ofs+ind,value);
    }
    /**
     * Routes a PID to an analog output by writing the PID index into register 256 + indOutAnalog.
     * Only outputs 0 to 3 are accepted; any other value returns false without a write.
     */
    public  boolean setControlOutAnalog(int indOutAnalog,int indOutPID) {
        int ofs=256;
        if(indOutAnalog<=3 && indOutAnalog>=0){
            return writeRegister(slaveId,ofs+indOutAnalog,indOutPID);
        }
        else return false;    
    }
      /**
       * Returns the PID index stored for the analog output, or -1 for an index outside 0 to 3 or a
       * failed read.
       */
      public  int getControlOutAnalog(int indOutAnalog) {
        int ofs=256;
        if(indOutAnalog<=3 && indOutAnalog>=0){
            short[] value=readHoldingRegisters(slaveId,ofs+indOutAnalog,1);
            return value==null ? -1 : value[0];
        }
        else return -1;    
    }
    /**
     * Same routing as setControlOutAnalog, for the two PWM outputs at registers 260 and 261;
     * indOutPWM must be 0 or 1.
     */
    public  boolean setControlPWM(int indOutPWM,int indOutPID) {
        int ofs=260;
        if(indOutPWM<=1 && indOutPWM>=0){
            return writeRegister(slaveId,ofs+indOutPWM,indOutPID);
        }
        else return false;    
    }
    
    /**
     * Reads register 260 + indOutPWM, or returns -1 for a bad index or a failed read.
     */
    public  int getControlOutPWM(int indOutPWM) {
        int ofs=260;
        if(indOutPWM<=1 && indOutPWM>=0){
            short[] value=readHoldingRegisters(slaveId,ofs+indOutPWM,1);
            return value==null ? -1 : value[0];
        }
        else return -1;    
    }
    /**
     * True only when the read succeeds and coil 16 + ind is set; there is no range check on ind.
     */
    public  boolean getStatusPID(int ind) {//ind from 0
        int ofs=16;
        boolean[] value=readCoil(slaveId,ofs+ind,1);
        return value!=null && value[0];
    }
    /**
     * Stores the character code of type in register 264 + ind, for PID indexes 0 to 7; setupPID
     * passes 'P', 'p', 'A' or 'a'.
     */
    public  boolean setTypePID(int ind, char type) {//ind from 0
        int ofs=264;
        if(ind<=7 && ind>=0){
            return writeRegister(slaveId,ofs+ind,type);
        }
        else return false;    
    }
    /**
     * The reverse of setTypePID. A stored 80 reads back as 'P', a failed read as 0. There is no
     * range check here.
     */
    public  char getTypePID(int ind) {//ind from 0
        int ofs=264;
            short[] value=readHoldingRegisters(slaveId,ofs+ind,1);
            return value==null ? 0 : (char)value[0];
        }
    /**
     * Configures one PID loop in order: enable, setpoint, gains, input limits, output type and
     * output routing, then disables the loop if any step fails. typeOutPID picks PWM routing ('P'
     * or 'p') or analog routing ('A' or 'a'); anything else returns false before any write.
     * indOutPID names the output and must be 0 or 1 for PWM or 0 to 3 for analog, so setupPID(2,
     * ..., 'P', 1) writes 2 into register 261.
     */
    public  boolean setupPID(int ind,double setpoint,double Kp,double Ki,double Kd,double VinMin,double VinMax,char typeOutPID,int indOutPID) {
        
        // Starts true so the first step runs; once any step makes it false, it stays false.
        boolean done =true;
    if(typeOutPID!='P'&& typeOutPID!='p' && typeOutPID!='A'&& typeOutPID!='a'){
    return false;
    }
    // The order matters. Because of &&, the first step that returns false stops every later
    // parameter write, so the loop is enabled before any parameter is known to be written, and
    // disabled again below if any step fails.
    done =done && enablePID(ind, true);
    done =done && setpoint(ind, setpoint);
    done =done && setKp(ind,  Kp);
    done =done && setKi(ind,  Ki);
    done =done && setKd(ind,  Kd);
    done =done && setVinMin(ind,  VinMin);
    done =done && setVinMax(ind, VinMax);
    done =done && setTypePID(ind, typeOutPID);
    // The routing write counts in the result like the others.
    if (typeOutPID=='P' || typeOutPID=='p')
    {
        // The two branches test disjoint characters, and the check above admits only these four,
        // so exactly one routing write is attempted, and only while done is still true.
        done =done && setControlPWM(indOutPID, ind);
    }
    if (typeOutPID=='A' || typeOutPID=='a')
    {
        done =done && setControlOutAnalog(indOutPID, ind);
    }
    // Rolls back the enable coil written first. The rollback's own result is ignored, so a failed
    // rollback is not reported.
    if (!done)
    {
        enablePID(ind, false);
    }
        return done;    
    }
    /**
     * Big-endian, since a new ByteBuffer defaults to that order: 1.0 gives 3F F0 followed by six
     * zero bytes.
     */
    public static byte[] toByteArray(double value) {
         byte[] bytes = new byte[8];
                ByteBuffer.wrap(bytes).putDouble(value);
                return bytes;
       }
    /**
     * Reads the first 8 bytes in big-endian order; an array shorter than 8 makes getDouble throw
     * BufferUnderflowException.
     */
    public static double toDouble(byte[] bytes) {
            return ByteBuffer.wrap(bytes).getDouble();
        }
    
     /**
      * Splits the 8 big-endian bytes of value into four 16-bit words, high word first, so 1.0
      * gives 0x3FF0, 0, 0, 0. The & 0xFF keeps a negative low byte from sign-extending over the
      * high byte before the cast.
      */
     public static short[] toShortArray(double value) {
         byte[] bytes = new byte[8];
         ByteBuffer.wrap(bytes).putDouble(value);
         short [] sh={
            (short) ((bytes[0]<<8) | (bytes[1] & 0xFF)),
            (short) ((bytes[2]<<8) | (bytes[3] & 0xFF)),
            (short) ((bytes[4]<<8) | (bytes[5] & 0xFF)),
            (short) ((bytes[6]<<8) | (bytes[7] & 0xFF))
             
         };
         
                  return sh;
       }
    
     /**
      * Writes register 272 + ind for indexes 0 to 7; any other index returns false without a
      * write.
      */
     public  boolean setControlT(int ind, int value) {//ind from 0
        int ofs=272;
        if(ind<=7 && ind>=0){
            return  writeRegister(slaveId,ofs+ind,value);
        }
        else return false;    
    }
     /**
      * Reads register 272 + ind through the getValue overload with range 3 and data type 2.
      * Returns -1 for an index outside 0 to 7 or for a failure.
      */
     public  int getControlT(int ind) {
        try {
             int ofs=272;
             if(ind<=7 && ind>=0)
             {
            return (int)master.getValue(slaveId,3,ofs+ind,2);
                } 
             else
             {
                return -1;
             }
             
        } catch (ModbusTransportException ex) {
           System.out.println("ModbusTransportException");
           return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
           return -1;
        }
    }
public static void main (String[] args) throws Throwable 
{
//Instancia el maestro
MasterModbusPhidgets modBusMaster = new MasterModbusPhidgets();
//Establece la conexión del maestro y el esclavo
modBusMaster.connect();
// Prints whether slave 15 answers before the register tests run.
System.out.println(modBusMaster.master.testSlaveNode(modBusMaster.slaveId));
modBusMaster.setDigitalOut(2, true);
System.out.println("Status "+modBusMaster.getDigitalOutputStatus(2));
System.out.println("Status "+modBusMaster.getDigitalIn(0));
// Offset 32 with index 0 is also where setpoint(0) keeps PID 0's setpoint, so this overwrites it.
modBusMaster.setAnalogOutDouble(32, 0,2.3);
System.out.println("Status "+modBusMaster.getAnalogOutDouble(32, 0));
// Writes -1 at register 16, then 40000 at register 17 through the data type 2 variant; register 16
// is also the first register setPowerPWM(0) uses.
modBusMaster.setAnalogOutShow(16, 0,-1);
System.out.println("Status "+modBusMaster.getAnalogOutShow(16, 0));
modBusMaster.setAnalogOutShowUnsigned(16, 1,40000);
System.out.println("Status "+modBusMaster.getAnalogOutShowUnsigned(16, 1));
modBusMaster.setAnalogOutInteger(0, 0,400000);
System.out.println("Status "+modBusMaster.getAnalogOutInteger(0, 0));




}
}
