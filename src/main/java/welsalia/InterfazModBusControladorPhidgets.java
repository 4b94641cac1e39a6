/*
 * Drives a Modbus TCP controller through a modbus4j master and gathers signal recordings from it
 * through eight recorder threads. connect() must run first. It builds the master and, for each
 * slot i, a recorder that pulls plot snapshots from port 6000+i of the same host, and close()
 * tears both down. The raw request helpers send one Modbus request each. They report a failure by
 * printing it and returning null, false or -1, or by printing only in the void writers. The typed
 * accessors map an output, PID or transfer-function index to a fixed coil or register offset and
 * call those helpers, and floating-point parameters go through ModbusLocator values. setupPID and
 * setupGTF chain many such writes into one configuration, and readRecord turns each fetched buffer
 * into volts and cumulative time.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;

import javax.swing.JFileChooser;

 public class InterfazModBusControladorPhidgets 
 {
    /**
     * Host used by both connect methods and handed to every recorder. The value stays in effect
     * until a constructor or connect(String, int) replaces it.
     */
    String ip = "192.168.1.8";
    int port = 502;
    /**
     * Unit id that every typed accessor puts into its requests. The raw read and write helpers
     * ignore it and use the id passed to them.
     */
    int slaveId = 15;

    IpParameters params;
    /**
     * Null until the first connect(). Every request method dereferences it without a check, so
     * calling any of them on a fresh object throws NullPointerException.
     */
    ModbusMaster master;
    
    /*-------------------------------------------
       Variables globales para guardar los datos
    ---------------------------------------------*/
    Recorde recorde[] = new Recorde[8];
    
    /**
     * Parses port and unit id from text, so a non-numeric string makes Integer.parseInt throw
     * NumberFormatException. Nothing is opened here, and connect() must still be called.
     */
    public InterfazModBusControladorPhidgets( String ip, String port, String slaveId )
    {
        this.ip=ip;
        this.port=Integer.parseInt(port);
        this.slaveId=Integer.parseInt(slaveId);
        System.out.println("Creando Interfaz " +ip+" , "+port);
    }
    /**
     * Keeps the field defaults: the standard Modbus TCP port 502 and unit id 15.
     */
    public InterfazModBusControladorPhidgets( )
    {
    }
     
    /**
     * Rebuilds the eight recorders before creating the master. Recorder i reads plot data from
     * port 6000+i on the same host, so recorder 3 uses 6003, and each has 2048 buffer slots. The
     * recorders are created but not started, so startRecord has to be called on each new instance
     * after every connect.
     */
    public boolean connect()
    {
        try 
        {
            // A master and recorders of an earlier connect are released first.
            if (master!=null)
                close();
            /*-------------------------------------------
                         Inicialización
            ---------------------------------------------*/
            for (int i=0;i<8;i++)
                recorde[i]= new Recorde(ip,6000+i,2048);//Grabador datos controlador
            
            /*-------------------------------------------
                        Conexión ModBus TCP
            ---------------------------------------------*/
            params = new IpParameters();
            params.setHost(ip);
            params.setPort(port);
            // The true argument asks modbus4j to keep the TCP connection open between requests
            // instead of reconnecting for each one.
            master = new ModbusFactory().createTcpMaster(params, true);
            // Each attempt waits up to 4000 ms for a reply and a request is retried five times, so
            // a silent device can hold a single call for many seconds.
            master.setTimeout(4000);
            master.setRetries(5);
            // init opens the connection. If it throws, master still refers to the uninitialised
            // instance and the new recorders stay in place, and false is returned.
            master.init();
            return true;
        } 
        catch (ModbusInitException ex) 
        {
            System.out.println("ModbusInitException");
            return false;
        } 
    }
    /**
     * Works like connect() but first stores the new host and port. Later calls to connect()
     * without arguments reuse them, and the recorders below are built for the new host.
     */
    public boolean connect(String ip, int port )
    {
        try 
        {
            this.port=port;
            this.ip=ip;
            // A master and recorders of an earlier connect are released first.
            if (master!=null)
                close();
            /*-------------------------------------------
                         Inicialización
            ---------------------------------------------*/
            for (int i=0;i<8;i++)
                recorde[i]= new Recorde(ip,6000+i,2048);//Grabador datos controlador
            
            /*-------------------------------------------
                        Conexión ModBus TCP
            ---------------------------------------------*/
            params = new IpParameters();
            params.setHost(ip);
            params.setPort(port);
            master = new ModbusFactory().createTcpMaster(params, true);
            master.setTimeout(4000);
            master.setRetries(5);
            master.init();
            return true;
        } 
        catch (ModbusInitException ex) 
        {
            System.out.println("ModbusInitException");
            return false;
        } 
        
    }
    /**
     * The recorders are interrupted, not joined, so their loops may still be finishing their last
     * pause when this returns. The recorde entries stay in the array until the next connect
     * replaces them.
     */
    public void close()
    {
        // Throws NullPointerException if connect was never called. The recorders' threads stop.
        master.destroy();
        for (Recorde r : recorde)
            r.interrupt();
    }
    /*-------------------------------------------------
             Función para leer varias salidas digitales
    ---------------------------------------------------*/
    public boolean[] readCoil(int slaveId, int start, int len)
    {
        // Reads len coils from start on the given unit. A device exception reply and a transport
        // failure both come back as null, so callers cannot tell the two apart. A
        // NullPointerException from an unconnected master is not caught.
        try 
        {
            ReadCoilsRequest request = new ReadCoilsRequest(slaveId, start, len);
            ReadCoilsResponse response = (ReadCoilsResponse) master.send(request);
            /*-------------------------------------------
                      En caso de error mostrarlo
            ---------------------------------------------*/
            if (response.isException()) 
            {
                System.out.println("Exception response: message="
                        + response.getExceptionMessage());
                return null;
            } 
            /*-------------------------------------------
                   En caso correcto devolver los datos
            ---------------------------------------------*/
            else 
            {
                return response.getBooleanData();
            }
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
            return null;
        }
    }
    /*-------------------------------------------------
              Función para leer varias entradas digitales
    ---------------------------------------------------*/
    public boolean[] readDiscreteInput(int slaveId, int start, int len)
    {
        // Same pattern as readCoil for the device's read-only discrete inputs: null on either kind
        // of failure.
        try 
        {
            ReadDiscreteInputsRequest request = new ReadDiscreteInputsRequest(slaveId, start, len);
            ReadDiscreteInputsResponse response = (ReadDiscreteInputsResponse) master.send(request);
            /*-------------------------------------------
                      En caso de error mostrarlo
            ---------------------------------------------*/
            if (response.isException()) 
            {
                System.out.println("Exception response: message="
                        + response.getExceptionMessage());
                return null;
            } 
            /*-------------------------------------------
                   En caso correcto devolver los datos
            ---------------------------------------------*/
            else 
            {
                return response.getBooleanData();
            }
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
            return null;
        }   
    }
    /*-------------------------------------------------
              Función para leer datos de 16 bits
    ---------------------------------------------------*/
    public short[] readHoldingRegisters(int slaveId, int start, int len)
    {
        // Values come back as signed shorts. A register holding 40000 reads as -25536, so a caller
        // that needs unsigned values must mask with 0xFFFF.
        try 
        {
            ReadHoldingRegistersRequest request = new ReadHoldingRegistersRequest(slaveId, start, len);
            ReadHoldingRegistersResponse response = (ReadHoldingRegistersResponse) master.send(request);
            /*-------------------------------------------
                      En caso de error mostrarlo
            ---------------------------------------------*/
            if (response.isException()) 
            {
                System.out.println("Exception response: message="
                        + response.getExceptionMessage());
                return null;
            } 
            /*-------------------------------------------
                   En caso correcto devolver los datos
            ---------------------------------------------*/
            else 
            {
                return response.getShortData();
            }
        }
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
            return null;
        }   
    }

    public short[] readInputRegisters(int slaveId, int start, int len) 
    {
        // Input registers are the read-only counterpart. The analog readers below read one
        // register and take element 0.
        try 
        {
            ReadInputRegistersRequest request = new ReadInputRegistersRequest(slaveId, start, len);
            ReadInputRegistersResponse response = (ReadInputRegistersResponse) master.send(request);
            if (response.isException()) 
            {
                System.out.println("Exception response: message="
                        + response.getExceptionMessage());
                return null;
            } 
            else 
            {
                return response.getShortData();
            }
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
            return null;
        }   
    }
    public byte readExceptionStatus(int slaveId) 
    {
        // The status byte is signed, so a device status of 0xFF reads as -1, the same value that
        // signals failure.
        try 
        {
            ReadExceptionStatusRequest request = new ReadExceptionStatusRequest(slaveId);
            ReadExceptionStatusResponse response = (ReadExceptionStatusResponse) master
                    .send(request);
            if (response.isException()) 
            {
                System.out.println("Exception response: message="
                        + response.getExceptionMessage());
                return -1;
            } 
            else 
            {
                return response.getExceptionStatus();
            }
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
            return -1;
        }   
    }
    public byte[] reportSlaveId(int slaveId) 
    {
        // Returns the raw payload of the report, or null on either kind of failure.
        try 
        {
            ReportSlaveIdRequest request = new ReportSlaveIdRequest(slaveId);
            ReportSlaveIdResponse response = (ReportSlaveIdResponse) master
                    .send(request);
            if (response.isException()) 
            {
                System.out.println("Exception response: message="
                        + response.getExceptionMessage());
                return null;
            } 
            else 
            {
                return response.getData();
            }
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
            return null;
        }   
    }
    /*---------------------------------------
       Función para escribir multiples bits
    -----------------------------------------*/
    public void writeCoils(int slaveId, int start, boolean[] values) 
    {
        // The outcome is only printed, so a caller cannot detect a failed write. The length of
        // values decides how many consecutive coils from start are written.
        try 
        {
            WriteCoilsRequest request = new WriteCoilsRequest(slaveId, start,values);
            WriteCoilsResponse response = (WriteCoilsResponse) master.send(request);
            if (response.isException())
                System.out.println("Exception response: message=" + response.getExceptionMessage());
            else 
                System.out.println("Success");   
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
        }   
    }
    public boolean writeCoil(int slaveId, int offset, boolean value)
    {
        // Backs every boolean setter in the class. It returns true only when the device answered
        // without an exception code.
        try 
        {
            WriteCoilRequest request = new WriteCoilRequest(slaveId, offset, value);
            WriteCoilResponse response = (WriteCoilResponse) master.send(request);
            if (response.isException()) 
            {
                System.out.println("Exception response: message="+ response.getExceptionMessage());
                return false;
            }
            else 
            {
                System.out.println("Success");
                return true;
            }
            
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
            return false;
        }   
    }
    public boolean writeRegister(int slaveId, int offset, int value)
    {
        // Backs the integer setters for output links, output type, control word and sample time.
        // Unlike the other helpers, it prints the stack trace of a transport failure.
        try 
        {
            WriteRegisterRequest request = new WriteRegisterRequest(slaveId,offset, value);
            WriteRegisterResponse response = (WriteRegisterResponse) master.send(request);
            if (response.isException()) 
            {
                System.out.println("Exception response: message="+ response.getExceptionMessage());
                return false;
            }
            else 
            {
                System.out.println("Success");
                return true;
            }
            
        } 
        catch (ModbusTransportException e) 
        {
            e.printStackTrace();
            return false;
        }   
    }
    /**
     * Writes values into consecutive registers from start. The result is only printed, so failures
     * are invisible to the caller.
     */
    public void writeRegisters(int slaveId, int start, short[] values) 
    {
        try 
        {
            WriteRegistersRequest request = new WriteRegistersRequest(slaveId,start, values);
            WriteRegistersResponse response = (WriteRegistersResponse) master.send(request);
            if (response.isException()) 
                System.out.println("Exception response: message="+ response.getExceptionMessage());
            else 
                System.out.println("Success");
            
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
        }   
    }
    public void writeMaskRegister(int slaveId, int offset, int and, int or)
    {
        // The device applies (current AND and) OR (or AND NOT and) to the register. So and 0xFFF0
        // with or 0x0003 forces the low four bits to 0011 and keeps the rest. The outcome is only
        // printed.
        try 
        {
            WriteMaskRegisterRequest request = new WriteMaskRegisterRequest(slaveId, offset, and, or);
            WriteMaskRegisterResponse response = (WriteMaskRegisterResponse) master.send(request);
            if (response.isException()) 
                System.out.println("Exception response: message="+ response.getExceptionMessage());
            else 
                System.out.println("Success");
        } 
        catch (ModbusTransportException e) 
        {
            System.out.println("ModbusTransportException");
        }   
    }
    /*---------------------------------------
                 Función para esperar
    -----------------------------------------*/
    static void delay(int t)
    {
        // Static so the recorder threads can call it. t is in milliseconds, and a negative t makes
        // Thread.sleep throw IllegalArgumentException, which is not caught.
        try 
        {
            // An interrupt ends the sleep early and is kept in the thread's interrupted status.
            Thread.sleep(t);
        } catch(InterruptedException ex) 
        {
            Thread.currentThread().interrupt();
        }
    }
    /*---------------------------------------
        Función para redondear los valores
    -----------------------------------------*/
    public double round(double numero)
    {
        // Keeps three decimals by scaling by 1000, rounding to the nearest whole number and
        // scaling back. So 1.23456 becomes 1234.56, then 1235, then 1.235. Math.rint sends ties to
        // the even neighbour, so a product of exactly 2.5 gives 2.
        return Math.rint(numero * 1000) / 1000;
    }
    /*---------------------------------------
          Función para escribir salida digital
    -----------------------------------------*/
    public boolean setDigitalOut(int ind,boolean value)
    {
        // Digital outputs are coils 0 to 7. An index outside that range returns false without any
        // traffic, so setDigitalOut(8, true) never reaches coil 8, which enableAnalogOutput uses.
        if (ind<=7 && ind>=0)
            return writeCoil(slaveId,ind,value);
        else
            return false;
    }
    /*---------------------------------------
          Función para leer salida digital
    -----------------------------------------*/
    public boolean digitalOutputStatus(int ind)
    {
        // readCoil returns null on any failure, which reads as false here. The other single-value
        // wrappers give false, -1 or 0 on a failure in the same way.
        boolean[] value=readCoil(slaveId,ind,1);
        return value!=null && value[0];
    }
    /*---------------------------------------
          Función para leer entrada digital
    -----------------------------------------*/
    public boolean getDigital(int ind)
    {
        // The index is sent as the input address without a range check.
        boolean[] value=readDiscreteInput(slaveId,ind,1);
        return value!=null && value[0];
    }
    /*---------------------------------------
          Función para leer entrada analógica
    -----------------------------------------*/
    public int readAnalogSensorValue(int ind)
    {
        // Sensor values are input registers 8 and up. The short is sign-extended, so a raw 0xFFFF
        // reads as -1, the same value a failure returns.
        short[] value=readInputRegisters(slaveId,8+ind,1);
        return value==null ? -1 : value[0];
    }
    /*---------------------------------------
      Función para leer valores del AD inverso
    -----------------------------------------*/
    public int readAnalogADValue(int ind)
    {
        // Reads input register ind itself. readAnalogSensorValue adds 8, so readAnalogADValue(3)
        // reads register 3 while readAnalogSensorValue(3) reads register 11.
        short[] value=readInputRegisters(slaveId,ind,1);
        return value==null ? -1 : value[0];
    }
    /*---------------------------------------
          Función para habilitar salida AD
    -----------------------------------------*/
    public boolean enableAnalogOutput(int ind,boolean value)
    {
        // Analog-output enables are coils 8 upward, so index 2 writes coil 10. Coils 12 and up
        // belong to the relays, so only indices 0 to 3 stay inside this block. No range check is
        // made here.
        int ofs=8;
        return writeCoil(slaveId,ofs+ind,value);
    }
    /*-----------------------------------------------------
         Función para comprobar si esta el AD habilitado
    -------------------------------------------------------*/
    public boolean getAnalogStatus(int ind)
    {
        // Reads back the coil that enableAnalogOutput writes for the same index.
        int ofs=8;
        boolean[] value=readCoil(slaveId,ofs+ind,1);
        return value!=null && value[0];
    }
    /*---------------------------------------
          Función para escribir la tensión 
    -----------------------------------------*/
    public boolean setVoltage(int ind,double value)
    {
        try 
        {
            // Each analog output value sits in a four-register slot from offset 0, so index 2
            // starts at offset 8. modbus4j encodes the double into those registers according to
            // the locator's type code 14, which every floating-point accessor in the class shares.
            // True means neither exception was raised.
            int org=0;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+4*ind, 14);
            master.setValue(loc, value);
            return true;
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }   
    }
    /*---------------------------------------
         Función para leer la tensión actual 
    -----------------------------------------*/
    public double getVoltage(int ind)
    {
        try 
        {
            // Reads the slot that setVoltage writes. The (double) cast unboxes the returned
            // object, so a non-Double result would throw ClassCastException. 0 on failure is also
            // a legal voltage.
            int org=0;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+4*ind, 14);
            return (double)master.getValue(loc);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }   
    }
    /*---------------------------------------
          Función para escribir el potencia PWM
    -----------------------------------------*/
    public boolean setPowerPWM(int index, double value)
    {
        try 
        {
            // PWM slots follow at offset 16 with the same four-register stride, so index 1 starts
            // at 20. Voltage index 3 occupies 12 to 15, just below.
            int org=16;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+4*index, 14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }   
    }
    /*---------------------------------------
          Función para leer el potencia PWM
    -----------------------------------------*/
    public double getPowerPWM(int index)
    {
        try 
        {
            // Reads the PWM slot written by setPowerPWM. It returns 0 on failure.
            int org=16;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+4*index, 14);
            return (double)master.getValue(loc);
        } catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }
    /*---------------------------------------
         Función para escribir salida rele
    -----------------------------------------*/
    public boolean setReleOut(int ind,boolean value)
    {
        // Relays are coils 12 to 15. An index outside 0 to 3 returns false without traffic.
        int ofs=12;
        if (ind<=3 && ind>=0)
            return writeCoil(slaveId,ofs+ind,value);
        else
            return false;
    }
    /*---------------------------------------
           Función para leer salida rele
    -----------------------------------------*/
    public boolean digitalReleStatus(int ind)
    {
        // Uses the same 0 to 3 check as setReleOut, so an out-of-range relay reads as off without
        // a request.
        int ofs=12;
        if (ind<=3 && ind>=0)
        {
            boolean[] value=readCoil(slaveId,ofs+ind,1);
            return value!=null && value[0];
        }
        else
            return false;
    }
    /*---------------------------------------
         Función para escribir consigna
    -----------------------------------------*/
    public boolean setpoint(int index, double value)
    {
        try 
        {
            // Each PID owns a 16-register block from 32 that holds setpoint, Kp, Ki and Kd four
            // registers apart. PID 1's setpoint is therefore at 48, and PID 7's block ends at 159,
            // just before VinMin's base of 160. setupGTF writes here too, so a GTF and the PID
            // with the same index share this setpoint.
            int org=32;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+16*index, 14);
            master.setValue(loc, value);
            return true;
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }   
    }
    /*---------------------------------------
          Función para leer la consigna
    -----------------------------------------*/
    public double getsetpoint(int index)
    {
        try 
        {
            // Reads the slot written by setpoint. It returns 0 on failure.
            int org=32;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+16*index, 14);
            return (double)master.getValue(loc);
        } catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }
    /*---------------------------------------
        Función para escribir la ganancia Kp
    -----------------------------------------*/
    public boolean setKp(int index, double value)
    {
        try 
        {
            // Kp is at offset 4 inside the PID block, so index 2 gives 36 + 32 = 68.
            int org=36;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+16*index, 14);
            master.setValue(loc, value);
            return true;
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }   
    }
    /*---------------------------------------
         Función para leer la ganancia Kp
    -----------------------------------------*/
    public double getKp(int index)
    {
        try 
        {
            // Reads Kp from the same address formula. 0 on failure.
            int org=36;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+16*index, 14);
            return (double)master.getValue(loc);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }
    /*---------------------------------------
        Función para escribir la ganancia Ki
    -----------------------------------------*/
    public boolean setKi(int index, double value)
    {
        try 
        {
            // Ki is at offset 8 inside the block, so index 1 gives 40 + 16 = 56.
            int org=40;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+16*index, 14);
            master.setValue(loc, value);
            return true;
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }
    }
    /*---------------------------------------
         Función para leer la ganancia Ki
    -----------------------------------------*/
    public double getKi(int index)
    {
        try 
        {
            // Reads Ki back. A failure returns 0, the same as a stored gain of zero.
            int org=40;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+16*index, 14);
            return (double)master.getValue(loc);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }
    /*---------------------------------------
        Función para escribir la ganancia Kd
    -----------------------------------------*/
    public boolean setKd(int index, double value)
    {
        try 
        {
            // Kd is at offset 12 inside the block. Index 7 gives 44 + 112 = 156, whose four
            // registers end at 159.
            int org=44;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+16*index, 14);
            master.setValue(loc, value);
            return true;
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }
    }
    /*---------------------------------------
         Función para leer la ganancia Kd
    -----------------------------------------*/
    public double getKd(int index)
    {
        try 
        {
            // Reads Kd back. 0 on failure.
            int org=44;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+16*index, 14);
            return (double)master.getValue(loc);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }   
    }
    /*---------------------------------------
        Función para escribir la entrada mínima
    -----------------------------------------*/
    public boolean setVinMin(int index, double value)
    {
        try 
        {
            // Input limits use an eight-register pair per controller from 160, with VinMin first
            // and VinMax four registers later. Index 3 puts VinMin at 184 and VinMax at 188. Index
            // 7's VinMax at 220 ends at 223, right below the error slots. setupGTF also writes
            // these.
            int org=160;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+8*index, 14);
            master.setValue(loc, value);
            return true;
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }
    }
    /*---------------------------------------
        Función para leer la entrada mínima
    -----------------------------------------*/
    public double getVinMin(int index)
    {
        try 
        {
            // Reads the limit written by setVinMin. 0 on failure.
            int org=160;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+8*index, 14);
            return (double)master.getValue(loc);
        }
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }
    /*---------------------------------------
        Función para escribir la entrada máxima
    -----------------------------------------*/
    public boolean setVinMax(int index, double value)
    {
        try 
        {
                // Offset 164 is VinMin's base plus 4, so both limits of one controller share its
                // eight-register pair.
                int org=164;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+8*index, 14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }
    }
    /*---------------------------------------
        Función para leer la entrada máxima
    -----------------------------------------*/
    public double getVinMax(int index)
    {
        try 
        {
            // Reads the upper limit back. 0 on failure.
            int org=164;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+8*index, 14);
            return (double)master.getValue(loc);
        }
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }
    /*---------------------------------------
        Función para escribir el error
    -----------------------------------------*/
    public boolean setError(int index, double value)
    {
        try 
        {
            // Error values use four-register slots from 224, so index 2 starts at 232. Index 7 at
            // 252 ends at 255, below the output-link registers at 256.
            int org=224;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+4*index, 14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }
    }
    /*---------------------------------------
        Función para leer el error
    -----------------------------------------*/
    public double getError(int index)
    {
        try 
        {
            // Reads the error slot back. It returns 0 on failure, which is also a legal error
            // value.
            int org=224;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org+4*index, 14);
            return (double)master.getValue(loc);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }
    /*---------------------------------------
        Función para habilitar un PID
    -----------------------------------------*/
    public boolean enablePID(int ind,boolean value)
    {
        // PID enables are coils 16 upward, so PID 3 is coil 19. GTF enables start at coil 24,
        // eight coils later. No range check is made.
        int ofs=16;
        return writeCoil(slaveId,ofs+ind,value);
    }
    /*--------------------------------------------------
        Función para enlazar un PID con una salida AD
    ----------------------------------------------------*/
    public boolean setControlOutAnalog(int indOutAnalog, int indControl)
    {
        // Registers 256 to 259 each hold the index of the controller that drives analog outputs 0
        // to 3. Writing 5 to 258 hands output 2 to controller 5. The controller index itself is
        // not checked.
        int ofs=256;
        if (indOutAnalog<=3 && indOutAnalog>=0)
            return writeRegister(slaveId,ofs+indOutAnalog,indControl);
        else
            return false;
    }
    /*---------------------------------------------------------
        Función para ver a que salida AD está enlazado el PID
    -----------------------------------------------------------*/
    public int getControlOutAnalog(int indOutAnalog)
    {
        // Both an out-of-range output and a failed read give -1.
        int ofs=256;
        if (indOutAnalog<=3 && indOutAnalog>=0) //Comprobar indxOutAnalog rangos de salidas del AD
        {
            short[] value=this.readHoldingRegisters(slaveId,ofs+indOutAnalog,1);
            return value==null ? -1 : value[0]; //Devolver el indice del PID utilizado
        }
        else                                                                //controla a esa salida AD
            return -1;                                     
    }
    /*----------------------------------------------
        Función para enlazar un PID con una salida
        PWM
    ------------------------------------------------*/
    public boolean setControlOutPWM(int indOutPWM, int indControl)
    {
        // Registers 260 and 261 hold the controller index for PWM outputs 0 and 1, right after the
        // four analog-output links.
        int ofs=260;
        if (indOutPWM<=1 && indOutPWM>=0)     //Comprobar que la salida PWM utilizada esté dentro del rango 0 a 1
            return writeRegister(slaveId,ofs+indOutPWM,indControl); //Escribir el índice del PID utilizado en la salida PWM
        else        
            return false;
    }
    /*-----------------------------------------------------------------------
        Función que devuelve el índice del PID utilizado por la salida PWM
    -------------------------------------------------------------------------*/
    public int getControlOutPWM(int indOutPWM)
    {
        int ofs=260;
        if ( indOutPWM<=1 && indOutPWM>=0)  //Comprobar indxOutAnalog rangos de salidas PWM
        {
            short[] value=this.readHoldingRegisters(slaveId,ofs+indOutPWM,1);
            return value==null ? -1 : value[0]; //Devolver el indice del PID utilizado
        }
        else                                                    //controla a esa salida PWM
            return -1;                                     
    }
    /*-----------------------------------------------------------------------
        Función para leer si un PID está habilitado
    -------------------------------------------------------------------------*/
    public boolean getStatusPID(int ind)
    {
        // Reads the coil that enablePID writes, 16 + ind, without a range check.
        int ofs=16;
        boolean[] value=readCoil(slaveId,ofs+ind,1);
        return value!=null && value[0];
    }
    /*-----------------------------------------------------------------------
        Función para escribir el tipo se salida del PID(Analógica o PWM)
    -------------------------------------------------------------------------*/
    public boolean setTypeOut(int ind, char type)
    {
        // The type letter is written as its character code, so 'P' stores 80 and 'a' stores 97.
        // Registers 264 to 271 hold one letter per controller, and getTypePID returns exactly the
        // letter written, lower case included.
        int ofs=264;
        if (ind<=7 && ind>=0)       //Comprobar indice de PID dentro del rango 0 a7
            return writeRegister(slaveId,ofs+ind,type); //Escribir el tipo de PID
        else    
            return false;
    }
    /*-----------------------------------------------------------------------
        Función para leer el tipo de salida
    -------------------------------------------------------------------------*/
    public char getTypePID(int ind)
    {
        int ofs=264;
        // There is no index check, and a failed read gives 0. The cast keeps the 16-bit pattern, so
        // 80 comes back as 'P'.
        short[] value=this.readHoldingRegisters(slaveId,ofs+ind,1);
        return value==null ? 0 : (char)value[0];
    }
    /*-----------------------------------------------------------------------
       Función para configurar un PID
    -------------------------------------------------------------------------*/
    public boolean setupPID(int ind, double setpoint, double Kp, double Ki, double Kd, double VinMin, double VinMax, char typeOutPID, int indOutPID, int KOut)
    {
        // Starts true so that the && chain below carries each step's result forward. Any output
        // letter other than P, p, A or a is rejected before a request is sent, so a bad letter
        // leaves the device untouched.
        boolean done=true;
        
        if (typeOutPID!='P' && typeOutPID!='p' && typeOutPID!='A' && typeOutPID!='a' ) //Comprobar que el tipo de salida esté bien realizado
            return false;
        
        // Every step is chained with &&, so the first failure skips all later writes and returns
        // false. Writes already made stay on the device. The PID is enabled before its parameters
        // are written, and disabled again if any step fails.
        done=done && enablePID(ind,true);       //Habilitar el PID determinado
        done=done && setpoint(ind,setpoint);    //Configurar la consigna del PID determinado
        done=done && setKp(ind,Kp);             //Configurar la ganancia Kp del PID determinado
        done=done && setKi(ind,Ki);             //Configurar la ganancia Ki del PID determinado
        done=done && setKd(ind,Kd);             //Configurar la ganancia Kd del PID determinado
        
        done=done && setVinMin(ind,VinMin);     //Configurar el minimo de la entrada del PID determinado
        done=done && setVinMax(ind,VinMax);     //Configurar el valor máximo de la entrada del PID determinado
        done=done && setTypeOut(ind,typeOutPID);//Configurar el tipo de salida del PID determinado
        
        // Only one of these two branches runs, because the letter is already limited to those
        // four. The output index is range-checked inside the link setters, so a PWM index of 2
        // fails here and leads to the PID being disabled.
        if ((typeOutPID=='P' || typeOutPID=='p'))
            done=done && setControlOutPWM(indOutPID,ind); //Enlazar la salida PWM con el PID utilizado
        if ((typeOutPID=='A' || typeOutPID=='a'))  
            done=done && setControlOutAnalog(indOutPID,ind); //Enlazar la salida analogica con el PID utilizado
        
        // The gain goes to register 288 + ind through setKOut. Because it comes last, it is
        // skipped whenever any earlier step failed.
        done=done && setKOut(ind,KOut);          //Configurar la ganancia del PID determinado
        
        // The disable is sent even when the failure came from the connection, and its own result
        // is ignored. The return value reports only the configuration chain.
        if (!done)
            enablePID(ind,false);
        return done;    
    }
    
    /*$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
                        GTF Generador Transferencia Funcion de transferencia
    $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$*/
    /*-----------------------------------------------------------------------
       Función para habilitar un GTF
    -------------------------------------------------------------------------*/
    public boolean enableGTF(int ind,boolean value)
    {
        // GTF enables are coils 24 upward, so GTF 2 is coil 26. No range check is made.
        int ofs=24;
        return writeCoil(slaveId,ofs+ind,value);
    }
    /*-----------------------------------------------------------------------
       Función para conocer el estado del GTF
    -------------------------------------------------------------------------*/
    public boolean getStatusGTF(int ind)
    {
        // Reads back the coil that enableGTF writes for the same index.
        int ofs=24;
        boolean[] value=readCoil(slaveId,ofs+ind,1);
        return value!=null && value[0];
        
    }
    /*-----------------------------------------------------------------------
       Funciónes para configurar un GTF
    -------------------------------------------------------------------------*/
    public boolean setupGTF(int ind, double setpoint, double [] n, double [] d, double VinMin, double VinMax, char typeOutPID,int indOutGTF)
    {
        // Each controller's block fits up to eight numerator and eight denominator terms, so
        // longer arrays are rejected before anything is written. A null array throws
        // NullPointerException here.
        int lenn=n.length,lend=d.length;
        if (lenn>8 || lend>8)           //Comprobar si el grado de la función de transferencia son mayores a 8
            return false;
        // The result is chained with && as in setupPID, so after the first failed write every
        // later write is skipped, and the GTF is disabled again.
        boolean done=true;
        
        if (typeOutPID!='P' && typeOutPID!='p' && typeOutPID!='A' && typeOutPID!='a' ) //Comprobar si el tipo de salida es A o P
            return false;
        
        // The setpoint, input limits, output type and output link written below use the same
        // registers that setupPID uses for this index. Configuring GTF 2 therefore overwrites PID
        // 2's values.
        done=done && enableGTF(ind,true); //Habilitar el GTF determinado
        done=done && setpoint(ind,setpoint); //Configurar la consigna
        
        // All eight terms are zeroed first so that terms from a longer earlier polynomial do not
        // survive. With n of length 3, terms 0 to 2 get the new values and terms 3 to 7 stay at 0.
        for (int i=0;i<8;i++)
        {
            done=done && setn(i,ind,0);
            done=done && setd(i,ind,0);
        }
            
        for (int i=0;i<lenn;i++)
            done=done && setn(i,ind,n[i]); //Configurar el numerador de la función de transferencia del GTF determinado
        for (int i=0;i<lend;i++)
            done=done && setd(i,ind,d[i]); //Configurar el denominador de la función de transferencia del GTF determinado
        
        done=done && setVinMin(ind,VinMin);
        done=done && setVinMax(ind,VinMax);
                
        // The same letter rules as setupPID apply, and the letter lands in the register setupPID
        // uses for this index.
        done=done && setTypeOut(ind,typeOutPID);
        
        if ((typeOutPID=='P' || typeOutPID=='p'))
            done=done && setControlOutPWM(indOutGTF,ind); //Enlazar la salida PWM con el GTF utilizado
        if ((typeOutPID=='A' || typeOutPID=='a'))
            done=done && setControlOutAnalog(indOutGTF,ind); //Enlazar la salida analogica con el GTF utilizado
        
        if (!done)
            enableGTF(ind,false);
        return done;    
    }
    /*-----------------------------------------------------------------------
       Función para convertir un double a byte[]
    -------------------------------------------------------------------------*/
    public static byte[] toByteArray(double value)
    {
        // ByteBuffer writes big-endian by default, so 1.0 becomes 3F F0 00 00 00 00 00 00: the
        // IEEE 754 layout with sign and exponent first.
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        return bytes;
    }
    /*-----------------------------------------------------------------------
       Función para convertir un byte[] a double
    -------------------------------------------------------------------------*/
    public static double toDouble(byte[] bytes) 
    {
        // Reads the first eight bytes big-endian, the inverse of toByteArray. Fewer than eight
        // bytes throws BufferUnderflowException, and extra bytes are ignored.
        return ByteBuffer.wrap(bytes).getDouble();
    }
    public static short[] toShortArray(double value)
    {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        // Packs each big-endian byte pair into one 16-bit word. The high byte is shifted left 8,
        // and the low byte is masked with 0xFF so its sign does not spread. 1.0 gives 0x3FF0, 0,
        // 0, 0, and -2.0 (C0 00 ...) gives 0xC000, which as a short is -16384.
        short[] sh={(short)((bytes[0]<<8)|(bytes[1]&0xFF)),(short)((bytes[2]<<8)|(bytes[3]&0xFF)),(short)((bytes[4]<<8)|(bytes[5]&0xFF)),(short)((bytes[6]<<8)|(bytes[7]&0xFF))};
        return sh;
    }
    /*$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
                    Control General de los PIDs y GTFs
    $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$*/
    /*-----------------------------------------------------------------------------
                 Función para escribir el control general
    -------------------------------------------------------------------------------*/
    public boolean setControlT(int ind,int value)
    {
        // One control word per controller in registers 272 to 279. An index outside 0 to 7 returns
        // false without traffic.
        int ofs=272;
        if (ind<=7 && ind>=0)
            return writeRegister(slaveId,ofs+ind,value);
        else
            return false;
    }
    
    public int getControlT(int ind)
    {
        try {
            int ofs=272;
            if (!(ind<=7 && ind>=0))
                return -1;
            // Reads through getValue with type code 2 rather than readHoldingRegisters. -1 covers
            // a bad index and both kinds of failure.
            return (int)master.getValue(slaveId,3, ofs+ind, 2);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return -1;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return -1;
        }    
    }
    /*-------------------------------------------------------------------------------
                    Función para escribir el tiempo de muestreo Tm
    ---------------------------------------------------------------------------------*/
    public boolean setTm(int value)
    {
        // A single register at 280, not one per controller. Negative values are refused locally.
        int ofs=280;
        if (value<0)
            return false;
        return writeRegister(slaveId,ofs,value);
    }

    public int getTm()
    {
        try {
            int ofs=280;
            // Reads register 280 the same way getControlT reads its word. -1 on failure.
            return (int)master.getValue(slaveId,3, ofs, 2);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return -1;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return -1;
        }   
    }
    /*-------------------------------------------------------------------------------
                    Función para escribir la ganancia del Controlador 
    ---------------------------------------------------------------------------------*/
    public boolean setKOut(int ind, int value)
    {
        // Output gains sit in registers 288 to 295, one per controller. This setter has no index
        // check, while getKOut rejects indices outside 0 to 7.
        int ofs=288;
        try 
        {
            ModbusLocator loc=new ModbusLocator(slaveId, 3, ofs+ind, 3);
            master.setValue(loc, value);
            return true;
        }
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }
    }
    
    public short getKOut(int ind)
    {
        try 
        {
            int ofs=288;
            if ((ind>7 || ind<0))
                return -1;
            // The value is narrowed to short. -1 is returned for a bad index and for failures,
            // which a stored gain of -1 would also give.
            return (short)master.getValue(slaveId,3, ofs+ind, 3);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return -1;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return -1;
        } 
    }
    
    public int get1(int ind)
    {
        try {
            int ofs=512;
            // Reads offset 512 + ind with no range check. It returns -1 for either kind of
            // failure.
            return (int)master.getValue(slaveId,3, ofs+ind, 2);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return -1;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return -1;
        }    
    }
    
    public int get2(int ind)
    {
        try {
            int ofs=2560;
            // Same as get1 but from offset 2560 + ind.
            return (int)master.getValue(slaveId,3, ofs+ind, 2);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return -1;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return -1;
        }    
    }
    

    /*-------------------------------------------------------------------------------
                Función para escribir un término n del numerador 
    ---------------------------------------------------------------------------------*/
    public boolean setn(int j, int k,double value) {

        // j is the term and k the controller, the order setupGTF passes them in. For j and k from
        // 0 to 7, the numerator terms fill 304 to 559 and end where the denominator block at 560
        // begins.
        try 
        {
            int ofs=304;
            // Term j of controller k sits at 304 + 4*j + 32*k, so j 1 and k 2 give 372.
            int org=ofs+j*4+k*8*4;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org, 14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }
        
    }
    
    /*-------------------------------------------------------------------------------
                Función para leer un término n del numerador 
    ---------------------------------------------------------------------------------*/
    public double getn(int j, int k) {

        try 
        {
            // Uses setn's address formula, so getn(j, k) reads back what setn(j, k, v) wrote. 0 on
            // failure.
            int ofs=304;
            int org=ofs+j*4+k*8*4;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org, 14);
            return (double)master.getValue(loc);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        }
        
    }

    /*-------------------------------------------------------------------------------
                Función para escribir un término n del denominador 
    ---------------------------------------------------------------------------------*/
    public boolean setd(int j, int k,double value) {

        // For k from 0 to 7, the denominator terms span 560 to 815.
        try 
        {
            int ofs=560;
            // Same layout as setn but starting at 560, so j 0 and k 1 give 592.
            int org=ofs+j*4+k*8*4;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org, 14);
            master.setValue(loc, value);
            return true;
        } catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return false;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return false;
        }
        
    }
    
    /*-------------------------------------------------------------------------------
                Función para leer un término n del denominador 
    ---------------------------------------------------------------------------------*/
    public double getd(int j, int k) {
        try 
        {
            int ofs=560;
            // Same formula as setd. It returns 0 on failure, like a zeroed term.
            int org=ofs+j*4+k*8*4;
            ModbusLocator loc=new ModbusLocator(slaveId, 3, org, 14);
            return (double)master.getValue(loc);
        } 
        catch (ModbusTransportException ex) 
        {
            System.out.println("ModbusTransportException");
            return 0;
        } 
        catch (ErrorResponseException ex) 
        {
            System.out.println("ErrorResponseException");
            return 0;
        } 
    }
    

    
    /*############################################(((((((((((((((((((((((((((((((((((
                        GRABADOR DE SEÑALES
    ((((((############################################(((((((((((((((((((((((((((((((((*/
    /*-----------------------------------------
        Función para leer los datos record
    -------------------------------------------*/
    public DataRecord readRecord(int ind)
    {
        // Valid only after connect has created the recorders. An ind outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        return recorde[ind].readRecord();
    }
    /*-----------------------------------------
               Función para empezar a grabar
    -------------------------------------------*/
    public void startRecord(int ind)
    {
        // Starts the recorder's thread. Thread.start on an already started thread throws
        // IllegalThreadStateException, so this belongs once after each connect, which builds fresh
        // recorders.
        recorde[ind].start();
    }
    /*-----------------------------------------
                 Función para activar la grabación
    -------------------------------------------*/
    public void setStartRecord(int ind)
    {
        // Takes effect only on a started recorder. Before startRecord the flag is set but nothing
        // fetches.
        recorde[ind].setStart();
    }
    /*-----------------------------------------
                 Función para resetear el tiempo
    -------------------------------------------*/
    public void resetTime(int ind)
    {
        // Forwards to the recorder, so the time axis of later samples restarts.
        recorde[ind].resetTime();
    }
    /*-----------------------------------------
                 Función para selecionar rango del AD
    -------------------------------------------*/
    public void setAD(int ind,int  ADMin, int ADMax)
    {
        // Sets the raw code range that maps onto the voltage range. Only samples converted after
        // the call use it.
        recorde[ind].setAD(ADMin, ADMax);
    }
    /*-----------------------------------------
                 Función para selecionar rango Voltageos
    -------------------------------------------*/
    public void setV(int ind,double Vmin, double Vmax)
    {
        // Sets the voltage span that the code range maps onto, for later conversions only.
        recorde[ind].setV(Vmin, Vmax);
    }
    /*-------------------------------------------------
                Función para seleccionar el fichero
    ---------------------------------------------------*/
    public void selectFile(double[]t,double[]V1, double[]V2)
    {
        // Opens a modal save dialog in the process working directory, filtered by FilterFileTXT.
        // Cancelling writes nothing.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        String workingDirectory = System.getProperty("user.dir");
        fileChooser.setCurrentDirectory(new File(workingDirectory));
        fileChooser.setFileFilter(new FilterFileTXT());
        int returnVal = fileChooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            File file= fileChooser.getSelectedFile();
            // The row count comes from t, so V1 and V2 must have at least as many entries as t.
            int lenBuffer=t.length;
            PrintWriter ps = null;
            try 
            {
                // PrintWriter creates or truncates the chosen file and suppresses later write
                // errors, so only a failure to open is reported.
                ps = new PrintWriter(file);
                for (int i=0;i<lenBuffer;i++)
                {
                    // Each row is time, first signal and second signal separated by tabs, for
                    // example 0.04, 1.25 and -0.5.
                    ps.print(t[i]);ps.print('\t');
                    ps.print(V1[i]);ps.print('\t');
                    ps.print(V2[i]);ps.println();       
                }
                ps.close();
            } 
            catch (FileNotFoundException e) 
            {
                System.out.println("Fichero no encontrado ");
            }
        }
    }

    //***********************************************************************
    public static void main(String[] args) throws Throwable 
    {
    }
    
    //***********************************************************************
    class Recorde extends Thread
    {
        
        /**
         * The default mapping turns codes 0 to 4095 into -10 V to +10 V. setAD and setV replace
         * it.
         */
        int ADMax=4095;
        int ADMin=0;
        double Vmax=10;
        double Vmin=-10;
        
        /**
         * data is true while a fetched snapshot waits for readRecord, and start enables fetching.
         * setStart, setStop and readRecord change them under the recorder's lock.
         */
        boolean data;
        boolean start;
        /**
         * Next buffer slot to consume. Slot 0 of the first buffer holds the writer's position, so
         * consumption starts at 1.
         */
        int last=1;
        int ind;
        /**
         * Running time built from the per-sample steps in bufferTime. out() adds each step, and
         * resetTime sets it back to 0.
         */
        long t0=0;
        double tF=0;
        /**
         * Slot count of the device buffers, 2048 as passed by connect. out() treats len-1 as the
         * last slot before wrapping.
         */
        int len;

        short[] bufferData1, bufferData2;
        short[] bufferTime;
        /**
         * The initial one-element zero arrays make readRecord return a single 0 sample at time 0
         * before any snapshot arrives.
         */
        double[] Values1={0},Values2={0},time={0};
        
        DataPlot dataPlot;
        ClientPlotter clientPlotter;
        
        String ip;
        int port;
        
        /**
         * The ClientPlotter is built here, so a recorder stays tied to one host and port. connect
         * replaces the recorders when the host changes.
         */
        public Recorde(String ip, int port, int len) 
        {
            data=false;
            last=1;
            start=false;
            this.len=len;
            t0=0;
            tF=0;
            clientPlotter=new ClientPlotter(ip,port);
        }
        public void setAD(int ADMin,int ADMax)
        {
            this.ADMax=ADMax;
            this.ADMin=ADMin;
        }
        public void setV(double Vmin,double Vmax)
        {
            this.Vmin=Vmin;
            this.Vmax=Vmax;
        }
        public int getADMax()
        {
            return ADMax;
        }
        public int getADMin()
        {
            return ADMin;
        }
        public double getVmax()
        {
            return Vmax;
        }
        public double getVmin() 
        {
            return Vmin;
        }
        public synchronized boolean isData()
        {
            return data;
        }
        public synchronized boolean isStart() 
        {
            return start;
        }
        public synchronized void setStart()
        {
            // Clearing data together with setting start drops any unread snapshot, so the first
            // record after a start comes from a fresh fetch.
            data=false;
            start=true;
        }
        public synchronized void setStop()
        {
            // Stops further fetches. The converted arrays stay, so readRecord keeps returning the
            // last sample.
            data=false;
            start=false;
        }
        public synchronized void resetTime()
        {
            // Because out() adds each step to t0, zeroing it makes the next samples count up from
            // 0 again.
            t0=0;
            tF=0;
        }
        public double toDouble(int Value,int ADmax,int ADmin,double Vmax,double Vmin)
        {
            // Linear map from code to volts: (Value-ADmin)/(ADmax-ADmin), scaled by the span and
            // offset by Vmin. With the defaults, 0 gives -10, 4095 gives 10 and 2048 gives about
            // 0.0024. Equal AD limits divide by zero and give an infinite or NaN result.
            return (((double)(Value-ADmin)/(ADmax-ADmin))*(Vmax-Vmin) + Vmin);
        }
        public int toInteger(double Value,int ADmax,int ADmin,double Vmax,double Vmin)
        {
            // Inverse map, truncated toward zero by the int cast. With the defaults, 0 V gives
            // 2047.5, stored as 2047.
            return (int)(((Value-Vmin)/(Vmax-Vmin))*(ADmax-ADmin) + ADmin);
        }
        public void out()
        {
            // Slot 0 of the first buffer carries the writer's current position. Samples live in
            // slots 1 to len-1 of all three buffers, and bufferTime holds the step added before
            // each sample.
            ind=bufferData1[0];
            // last is 0 only when the previous snapshot's position was 0. Then just slot 1 is
            // converted, stamped with the current t0 without adding its step.
            if (last==0)
            {
                Values1=new double[1];
                Values2=new double[1];
                time=new double[1];
                Values1[0]=toDouble(bufferData1[1],ADMax,ADMin,Vmax,Vmin);
                Values2[0]=toDouble(bufferData2[1],ADMax,ADMin,Vmax,Vmin);
                time[0]=t0;
            }
            else if (ind>=last)
            {
                // Normal case: slots last to ind-1 are new, so last 1 and ind 5 give the four
                // samples in slots 1 to 4. When ind equals last the arrays are empty, and
                // readRecord returns empty arrays until more samples arrive.
                Values1=new double[ind-last];
                Values2=new double[ind-last];
                time=new double[ind-last];
                for (int j=last,i=0;j<ind;j++,i++)
                {
                    Values1[i]=toDouble(bufferData1[j],ADMax,ADMin,Vmax,Vmin);
                    Values2[i]=toDouble(bufferData2[j],ADMax,ADMin,Vmax,Vmin);
                    t0+=bufferTime[j];
                    time[i]=t0;
                }
            }
            else
            {
                // The writer has wrapped, so the samples are slots last to len-1 and then 1 to
                // ind-1, with slot 0 skipped. With len 2048, last 2040 and ind 5 that is 8 + 4 =
                // 12 samples. A stored index of 0 gives just slots last to len-1.
                Values1=new double[len-last+Math.max(ind,1)-1];
                Values2=new double[len-last+Math.max(ind,1)-1];
                time=new double[len-last+Math.max(ind,1)-1];
                int i=0;
                for (int j=last;j<len;j++,i++)
                {       
                    Values1[i]=toDouble(bufferData1[j],ADMax,ADMin,Vmax,Vmin);
                    Values2[i]=toDouble(bufferData2[j],ADMax,ADMin,Vmax,Vmin);
                    t0+=bufferTime[j];
                    time[i]=t0;
                }
                for (int j=1;j<ind;j++,i++)
                {
                    Values1[i]=toDouble(bufferData1[j],ADMax,ADMin,Vmax,Vmin);
                    Values2[i]=toDouble(bufferData2[j],ADMax,ADMin,Vmax,Vmin);
                    t0+=bufferTime[j];
                    time[i]=t0;
                }
            }
            // Storing the position makes the next snapshot resume where this one stopped.
            last=ind;
            data=false;   
        }
        /**
         * The method holds the lock while consuming, so setStart, setStop and resetTime cannot
         * interleave with out(). With no new snapshot it returns only the last converted sample as
         * one-element arrays, or empty arrays if the last snapshot brought no samples.
         */
        synchronized public DataRecord readRecord()
        {
            // These one-element arrays are used only by the fallback branch, which repeats the
            // newest sample.
            double[] bufferTime={0};
            double[] bufferValue1={0},bufferValue2={0};
            if(isData())
            {
                data = false;
                out();
                return new DataRecord(time,Values1,Values2);
            }
            else if (time.length==0)
                return new DataRecord(time,Values1,Values2);
            else 
            {
                // Copies are returned, so Values1, Values2 and time stay untouched and the next
                // fallback call returns the same sample again.
                bufferTime[0]=time[time.length-1];
                bufferValue1[0]=Values1[Values1.length-1];
                bufferValue2[0]=Values2[Values2.length-1];
                return new DataRecord(bufferTime,bufferValue1,bufferValue2);
            }
            
        }
        @Override
        public void run() 
        {
            while (!this.isInterrupted()) 
            {
                // Fetches only when recording is on and the previous snapshot has been consumed.
                // Otherwise the loop polls again at once without sleeping. The buffers are replaced
                // under the lock readRecord holds, and a failed read is tried again.
                if (start && !data) 
                {
                    // A null result leaves data false, so the next pass asks again after the
                    // pause.
                    dataPlot=clientPlotter.readDataPlot();
                    if (dataPlot!=null)
                        synchronized (this)
                        {
                            // Whatever arrays the DataPlot getters return are kept. out() reads
                            // them later under the same lock.
                            bufferData1=dataPlot.getBufferData1();
                            bufferData2=dataPlot.getBufferData2();
                            bufferTime=dataPlot.getBufferTime();
                            data=true;
                        }
                    // delay() keeps the interrupted flag, so an interrupt during this 40 ms pause
                    // ends the loop.
                    delay(40);
                }
            }
            delay(10);
        }
    }
}
