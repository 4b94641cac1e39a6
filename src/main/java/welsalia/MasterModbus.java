/*
 * Wraps a modbus4j TCP master so callers can read and write coils, discrete inputs, input
 * registers and holding registers on a slave. A connect overload builds IpParameters from the host
 * and port, then creates and initialises the shared master field, which every instance read and
 * write method uses, so connect must succeed before those methods and close must come after them.
 * The typed single-value methods build a ModbusLocator and let the library convert the data, while
 * the array methods send raw request objects and return the response data. Modbus exceptions are
 * caught, printed and turned into sentinel results (false, null, -1 or 0) instead of being thrown.
 * Static helpers split numbers into 16-bit words or bytes for writeRegisters, and main runs the
 * whole set against a server on localhost.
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

public class MasterModbus {

    /**
     * Defaults used only when the no-argument constructor is followed by the no-argument
     * connect(); the other constructor and the connect overloads replace them.
     */
    String ip = "127.0.0.1";
    int port = 502;
    int slaveId = 15;

    /**
     * Both are null until a connect overload runs, so calling close or any read or write method
     * before that throws NullPointerException.
     */
    IpParameters params;
    ModbusMaster master;
    
    /**
     * Only connect(String, int) reads these two fields; the other two connect overloads pass 4000
     * and 5 directly, so setRetries changes nothing for them.
     */
    int timeout = 4000;
    int retries = 5;

    /**
     * Port and slave id arrive as text and are parsed here, so a non-numeric string throws
     * NumberFormatException before any connection is tried.
     */
    public MasterModbus(String ip, String port, String slaveId) {
        this.ip = ip;
        this.port = Integer.parseInt(port);
        this.slaveId = Integer.parseInt(slaveId);
    }

    public MasterModbus() {
    }

    /**
     * Connects with the stored ip, port and slaveId; on ModbusInitException it prints a message
     * and returns false instead of throwing.
     */
    public boolean connect() {
        try {
            params = new IpParameters();
            params.setHost(ip);
            params.setPort(port);
            // The master is assigned before init runs, so if init fails the field keeps this
            // uninitialised instance rather than the previous one.
            master = new ModbusFactory().createTcpMaster(params, true);
            master.setTimeout(4000);
            master.setRetries(5);
            master.init();
            return true;
        } catch (ModbusInitException ex) {
            System.out.println("ModbusInitException connect");
            return false;
        }
    }

    /**
     * Stores the new ip and port before connecting, so they stay changed even when init fails; the
     * slave id keeps its old value.
     */
    public boolean connect(String ip, int port) {
        try {
            this.port = port;
            this.ip = ip;
            params = new IpParameters();
            params.setHost(ip);
            params.setPort(port);
            master = new ModbusFactory().createTcpMaster(params, true);
            master.setTimeout(timeout);
            master.setRetries(retries);
            master.init();
            return true;
        } catch (ModbusInitException ex) {
            System.out.println("ModbusInitException connect");
            return false;
        }
    }

    /**
     * Like connect(String, int) but it also replaces the default slave id, which the single-index
     * overloads use from then on.
     */
    public boolean connect(String ip, int port, int slaveId) {
        try {
            this.port = port;
            this.ip = ip;
            this.slaveId = slaveId;
            params = new IpParameters();
            params.setHost(ip);
            params.setPort(port);
            master = new ModbusFactory().createTcpMaster(params, true);
            master.setTimeout(4000);
            master.setRetries(5);
            master.init();
            return true;
        } catch (ModbusInitException ex) {
            System.out.println("ModbusInitException connect");
            return false;
        }
    }

    /**
     * Releases the master built by the last connect; a new connect call is needed before any
     * further read or write.
     */
    public void close() {
        master.destroy();
    }

    public int getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(int slaveId) {
        this.slaveId = slaveId;
    }

    public int getRetries() {
        return retries;
    }

    /**
     * Takes effect only on the next connect(String, int); it does not change an existing master.
     */
    public void setRetries(int retries) {
        this.retries = retries;
    }

    // Locators take modbus4j's numeric register range and data type codes.
    public boolean readCoil(int slaveId, int ind) {
        try {
            int org = 0;
            // org is a fixed base of 0, so ind is passed on as the protocol offset unchanged;
            // getValue returns an Object, and the boolean cast unboxes it, so a data type that
            // yields anything other than a Boolean would throw ClassCastException, which is not
            // caught.
            ModbusLocator loc = new ModbusLocator(slaveId, 1, org + ind, 1);
            return (boolean) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            // A failed read returns false, so callers cannot tell a failure from a coil that reads
            // as off.
            return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return false;
        }
    }

    /**
     * Uses the slaveId field; main's call readCoil(2, 0) resolves to the two-int overload, so
     * there 2 is the slave id and 0 the index.
     */
    public boolean readCoil(int ind) {
        return readCoil(slaveId, ind);
    }

    /**
     * Sends one request for len coils starting at start and returns the response's boolean data.
     */
    public boolean[] readCoils(int slaveId, int start, int len) {
        try {
            ReadCoilsRequest request = new ReadCoilsRequest(slaveId, start, len);
            ReadCoilsResponse response = (ReadCoilsResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                // Null is returned both for an exception response and for a transport failure, so
                // callers must check for null before indexing.
                return null;
            } else
                return response.getBooleanData();
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException readCoil");
            return null;
        }
    }
    
    public boolean[] readCoils(int start, int len) {
        return readCoils(slaveId, start, len);
    }

    /**
     * Same pattern as readCoil but with a different range code; a failure again returns false.
     */
    public boolean readDiscreteInput(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 2, org + ind, 1);
            return (boolean) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return false;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return false;
        }
    }

    public boolean readDiscreteInput(int ind) {
        return readDiscreteInput(slaveId, ind);
    }

    /**
     * Array form of readDiscreteInput; it returns null on an exception response or a transport
     * failure.
     */
    public boolean[] readDiscreteInputs(int slaveId, int start, int len) {
        try {
            ReadDiscreteInputsRequest request = new ReadDiscreteInputsRequest(slaveId, start, len);
            ReadDiscreteInputsResponse response = (ReadDiscreteInputsResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return null;
            } else
                return response.getBooleanData();
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException readDiscreteInput");
            return null;
        }
    }
    
    public boolean[] readDiscreteInputs(int start, int len) {
        return readDiscreteInputs(slaveId, start, len);
    }

    public short readInputRegister(int slaveId, int ind) {
        try {
            int org = 0;
            // The result is cast to short, so the data type must produce a Short.
            ModbusLocator loc = new ModbusLocator(slaveId, 4, org + ind, 3);
            return (short) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            // The input-register readers return -1 on failure, which cannot be told apart from a
            // register that really holds -1.
            return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return -1;
        }
    }

    public short readInputRegister(int ind) {
        return readInputRegister(slaveId, ind);
    }

    /**
     * Returns an int instead of a short, so the value goes through an Integer cast rather than a
     * Short one.
     */
    public int readInputRegisterShortUnsigned(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 4, org + ind, 2);
            return (int) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return -1;
        }
    }

    public int readInputRegisterShortUnsigned(int ind) {
        return readInputRegisterShortUnsigned(slaveId, ind);
    }

    /**
     * Reads through a different data type code from the short readers and casts the result to int.
     */
    public int readInputRegisterInteger(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 4, org + ind, 7);
            return (int) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return -1;
        }
    }

    public int readInputRegisterInteger(int ind) {
        return readInputRegisterInteger(slaveId, ind);
    }

    /**
     * The cast is to long, so the data type must yield a Long object; an Integer would throw
     * ClassCastException.
     */
    public long readInputRegisterLong(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 4, org + ind, 13);
            return (long) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return -1;
        }
    }

    public long readInputRegisterLong(int ind) {
        return readInputRegisterLong(slaveId, ind);
    }

    /**
     * Casts the getValue result to float; on failure it returns -1 widened to float.
     */
    public float readInputRegisterFloat(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 4, org + ind, 9);
            return (float) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return -1;
        }
    }

    /**
     * Widens the float from the two-argument overload to double, so both overloads return the same
     * value but with different static types.
     */
    public double readInputRegisterFloat(int ind) {
        return readInputRegisterFloat(slaveId, ind);
    }

    /**
     * Same locator pattern with a double cast; -1 is again the failure value.
     */
    public double readInputRegisterDouble(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 4, org + ind, 14);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return -1;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return -1;
        }
    }

    public double readInputRegisterDouble(int ind) {
        return readInputRegisterDouble(slaveId, ind);
    }

    /**
     * Raw read of len input registers. It has no overload that uses the slaveId field, unlike
     * readRegisters.
     */
    public short[] readInputRegisters(int slaveId, int start, int len) {
        try {
            ReadInputRegistersRequest request = new ReadInputRegistersRequest(slaveId, start, len);
            ReadInputRegistersResponse response = (ReadInputRegistersResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return null;
            } else {
                // Prints the whole array before returning it, so every successful call writes to
                // standard output.
                System.out.println(Arrays.toString(response.getShortData()));
                return response.getShortData();
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException readInputRegisters");
            return null;
        }
    }

    public Short readRegistersShort(int slaveId, int ind) {
        try {
            int org = 0;
            // The holding-register readers mirror the input-register ones but with a different
            // range code, and they return 0 rather than -1 on failure.
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 3);
            return (short) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            // The literal 0 is boxed to a Short here, so this boxed return type is never null on
            // these paths.
            return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }

    public Short readRegistersShort(int ind) {
        return readRegistersShort(slaveId, ind);
    }

    /**
     * Reads the same register as readRegistersShort but through another data type code and returns
     * an int.
     */
    public int readRegistersShortUnsigned(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 2);
            return (int) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }

    public int readRegistersShortUnsigned(int ind) {
        return readRegistersShortUnsigned(slaveId, ind);
    }

    /**
     * Casts the getValue result to int and returns 0 on either Modbus exception.
     */
    public int readRegistersInteger(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 7);
            return (int) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }

    public int readRegistersInteger(int ind) {
        return readRegistersInteger(slaveId, ind);
    }

    /**
     * Long variant; the library's result must be a Long for the cast to succeed.
     */
    public long readRegistersLong(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 13);
            return (long) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }

    public long readRegistersLong(int ind) {
        return readRegistersLong(slaveId, ind);
    }

    /**
     * Uses data type code 15, whereas readInputRegisterDouble uses 14, so the two double readers
     * may decode the registers differently.
     */
    public double readRegistersDouble(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 15);
            return (double) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }

    public double readRegistersDouble(int ind) {
        return readRegistersDouble(slaveId, ind);
    }

    /**
     * The value is read as a float and then widened, so the returned double carries only float
     * precision.
     */
    public double readRegistersFloat(int slaveId, int ind) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 9);
            return (float) master.getValue(loc);
        } catch (ModbusTransportException ex) {
            System.out.println("ModbusTransportException");
            return 0;
        } catch (ErrorResponseException ex) {
            System.out.println("ErrorResponseException");
            return 0;
        }
    }

    public double readRegistersFloat(int ind) {
        return readRegistersFloat(slaveId, ind);
    }

    /**
     * Raw holding-register read; like readInputRegisters it prints the array and returns null on
     * any failure.
     */
    public short[] readRegisters(int slaveId, int start, int len) {
        try {
            ReadHoldingRegistersRequest request = new ReadHoldingRegistersRequest(slaveId, start, len);
            ReadHoldingRegistersResponse response = (ReadHoldingRegistersResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return null;
            } else {
                System.out.println(Arrays.toString(response.getShortData()));
                return response.getShortData();
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException readHoldingRegisters");
            return null;
        }
    }

    public short[] readRegisters(int start, int len) {
        return readRegisters(slaveId, start, len);
    }
    
    /**
     * Returns the status byte from the slave, or -1 on failure; a real status with all bits set is
     * also -1 as a signed byte.
     */
    public byte readExceptionStatus(int slaveId) {
        try {
            ReadExceptionStatusRequest request = new ReadExceptionStatusRequest(slaveId);
            ReadExceptionStatusResponse response = (ReadExceptionStatusResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return -1;
            } else {
                return response.getExceptionStatus();
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException status");
            return -1;
        }
    }

    /**
     * Returns the raw data bytes of the report-slave-id response, or null on failure.
     */
    public byte[] reportSlaveId(int slaveId) {
        try {
            ReportSlaveIdRequest request = new ReportSlaveIdRequest(slaveId);
            ReportSlaveIdResponse response = (ReportSlaveIdResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return null;
            } else {
                return response.getData();
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException reportSlave");
            return null;
        }
    }

    /**
     * Writes one coil through the locator path; true means only that neither Modbus exception was
     * thrown.
     */
    public boolean writeCoil(int slaveId, int ind, boolean value) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 1, org + ind, 1);
            // The boolean is autoboxed to Boolean for setValue.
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

    public boolean writeCoil(int ind, boolean value) {
        return writeCoil(slaveId, ind, value);
    }

    /**
     * Writes a single coil with a multiple-coil request by wrapping the value in a one-element
     * array.
     */
    public boolean writeCoils(int slaveId, int offset, boolean value) {
        try {
            boolean[] val = new boolean[1];
            val[0] = value;
            WriteCoilsRequest request = new WriteCoilsRequest(slaveId, offset, val);
            WriteCoilsResponse response = (WriteCoilsResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return false;
            } else {
                System.out.println("Success");
                return true;
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException writeCoil");
            return false;
        }
    }

    public boolean writeCoils(int offset, boolean value) {
        return writeCoils(slaveId, offset, value);
    }

    /**
     * Writes values.length coils starting at start in one request; true means the response was not
     * an exception response.
     */
    public boolean writeCoils(int slaveId, int start, boolean[] values) {
        try {
            WriteCoilsRequest request = new WriteCoilsRequest(slaveId, start, values);
            WriteCoilsResponse response = (WriteCoilsResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return false;
            } else {
                System.out.println("Success");
                return true;
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException writeCoils");
            return false;
        }
    }

    public boolean writeCoils(int start, boolean[] values) {
        return writeCoils(slaveId, start, values);
    }

    /**
     * Writes one holding register with a raw single-register request; the int value is passed to
     * the request unchanged.
     */
    public boolean writeRegister(int slaveId, int offset, int value) {
        try {
            WriteRegisterRequest request = new WriteRegisterRequest(slaveId, offset, value);
            WriteRegisterResponse response = (WriteRegisterResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return false;
            } else {
                System.out.println("Success");
                return true;
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException writeRegister");
            return false;
        }
    }

    public boolean writeRegister(int offset, int value) {
        return writeRegister(slaveId, offset, value);
    }

    /**
     * Locator-based write using the same range and data type codes as readRegistersShort, so that
     * method reads back what this one writes.
     */
    public boolean writeRegisterShow(int slaveId, int ind, Short value) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 3);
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

    public boolean writeRegisterShow(int ind, Short value) {
        return writeRegisterShow(slaveId, ind, value);
    }

    /**
     * Pairs with readRegistersShortUnsigned; main writes 40000 to register 13 with this method and
     * then reads it back with both short readers.
     */
    public boolean writeRegisterShowUnsigned(int slaveId, int ind, int value) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 2);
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

    public boolean writeRegisterShowUnsigned(int ind, int value) {
        return writeRegisterShowUnsigned(slaveId, ind, value);
    }

    /**
     * Pairs with readRegistersInteger and uses the same data type code.
     */
    public boolean writeRegisterInteger(int slaveId, int ind, int value) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 7);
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

    public boolean writeRegisterInteger(int ind, int value) {
        return writeRegisterInteger(slaveId, ind, value);
    }

    /**
     * Pairs with readRegistersLong, and the locator's data type decides how many registers are
     * written.
     */
    public boolean writeRegisterLong(int slaveId, int ind, long value) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 13);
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

    public boolean writeRegisterLong(int ind, long value) {
        return writeRegisterLong(slaveId, ind, value);
    }

    /**
     * Uses data type code 15 like readRegistersDouble, so those two round-trip through the same
     * encoding.
     */
    public boolean writeRegisterDouble(int slaveId, int ind, double value) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 15);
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

    public boolean writeRegisterDouble(int ind, double value) {
        return writeRegisterDouble(slaveId, ind, value);
    }

    /**
     * Shares data type code 9 with readRegistersFloat and readInputRegisterFloat.
     */
    public boolean writeRegisterFloat(int slaveId, int ind, float value) {
        try {
            int org = 0;
            ModbusLocator loc = new ModbusLocator(slaveId, 3, org + ind, 9);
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

    public boolean writeRegisterFloat(int ind, float value) {
        return writeRegisterFloat(slaveId, ind, value);
    }

    /**
     * Writes the whole short array from start onward in one request; the helpers below build such
     * arrays from wider numbers.
     */
    public boolean writeRegisters(int slaveId, int start, short[] values) {
        try {
            WriteRegistersRequest request = new WriteRegistersRequest(slaveId, start, values);
            WriteRegistersResponse response = (WriteRegistersResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
                return false;
            } else {
                System.out.println("Success");
                return true;
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException writeRegister");
            return false;
        }
    } 
    
    public boolean writeRegisters(int start, short[] values) {
        return writeRegisters(slaveId, start, values);
    } 
    
    /**
     * Sends the and/or masks for one register; in the Modbus mask write the register becomes
     * (current AND and) OR (or AND NOT and), so an and of 0xFFFF keeps it unchanged. The result is
     * only printed, so callers cannot detect a failure.
     */
    public void writeMaskRegister(int slaveId, int offset, int and, int or) {
        try {
            WriteMaskRegisterRequest request = new WriteMaskRegisterRequest(slaveId, offset, and, or);
            WriteMaskRegisterResponse response = (WriteMaskRegisterResponse) master.send(request);
            if (response.isException()) {
                System.out.println("Exception response: message=" + response.getExceptionMessage());
            } else {
                System.out.println("Success");
            }
        } catch (ModbusTransportException e) {
            System.out.println("ModbusTransportException writeMaskRegister");
        }
    }
    
    /**
     * Sleeps t milliseconds; on interrupt it returns early without rethrowing.
     */
    public static void delay(int t) {
        try {
            Thread.sleep(t);
        } catch (InterruptedException ex) {
            
        }
    }

    /**
     * Rounds to three decimals with Math.rint, which sends exact ties to the even neighbour; for
     * example 2.34567 becomes 2345.67, then 2346, then 2.346.
     */
    public static double round(double numero) {
        return Math.rint(numero * 1000) / 1000;
    }
    
    /**
     * Produces the low byte first: for 0x1234 the result is {0x34, 0x12}, which toSort turns back
     * into 0x1234.
     */
    public static byte[] toByteArray(short value) {
        byte[] bytes = new byte[2];
        int aux = 0;
        // Assigning the short to an int sign-extends it, but the 0xFF00 and 0xFF masks keep just
        // the low 16 bits, so -1 gives {0xFF, 0xFF}.
        aux |= value;
        bytes[1] = (byte) ((aux & 0xFF00) >> 8);
        bytes[0] = (byte) (aux & 0xFF);
        return bytes;
    }

    /**
     * ByteBuffer writes big-endian, so the most significant byte comes first, which is the reverse
     * of the order used by the short overload.
     */
    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        return bytes;
    }
    
    /**
     * Splits the int into 16-bit words with the low word first; for 345525 that is 5 * 65536 +
     * 17845, giving {17845, 5}.
     */
    public static short[] toShortArray(int value) {
        short[] shorts = new short[2];
        // The arithmetic shift leaves sign bits above bit 15, but the short cast drops them, so
        // the high word is still correct for negative values.
        shorts[1] = (short) ((value & 0xFFFF0000) >> 16);
        shorts[0] = (short) (value & 0x0000FFFF);
        return shorts;
    }
    
    /**
     * Splits the long into four words with the least significant word at index 0, matching the
     * low-word-first order of toShortArray(int).
     */
    public static short[] toShortArray(long value) {
        short[] shorts = new short[4];
        shorts[3] = (short) ((value & 0xFFFF000000000000L) >> 48);
        shorts[2] = (short) ((value & 0x0000FFFF00000000L) >> 32);
        shorts[1] = (short) ((value & 0x00000000FFFF0000L) >> 16);
        shorts[0] = (short) ((value & 0x000000000000FFFFL));
        return shorts;
    }
    
    /**
     * Unlike the int and long versions, this keeps the big-endian order of ByteBuffer, so index 0
     * holds the most significant word of the double.
     */
    public static short[] toShortArray(double value){
       byte[] bytes = new byte[8];
       ByteBuffer.wrap(bytes).putDouble(value);
       
       // & binds tighter than |, so the second byte is masked to 0 through 255 before it is OR-ed
       // with the sign-extended first byte shifted up 8; the short cast keeps the low 16 bits.
       short [] sh = {(short) (bytes[0]<<8 | bytes[1] & 0xFF),
                      (short) (bytes[2]<<8 | bytes[3] & 0xFF),
                      (short) (bytes[4]<<8 | bytes[5] & 0xFF),
                      (short) (bytes[6]<<8 | bytes[7] & 0xFF),
                      };
       
       return sh;
    }
    
    /**
     * Puts the low word first: 1.0f encodes as bytes 3F 80 00 00, so the result is {0x0000,
     * 0x3F80}.
     */
    public static short[] toShortArray(float value){
       byte[] bytes = new byte[4];
       ByteBuffer.wrap(bytes).putFloat(value);
       
       // Bytes 2 and 3 come first, which swaps the two big-endian words that ByteBuffer produced.
       short [] sh = {(short) (bytes[2]<<8 | bytes[3] & 0xFF),
                      (short) (bytes[0]<<8 | bytes[1] & 0xFF)};
       
       return sh;
    }
    
    /**
     * Reverse of toByteArray(short): bytes[1] is the high byte and bytes[0] the low one, and an
     * array shorter than two bytes throws ArrayIndexOutOfBoundsException.
     */
    public static short toSort(byte[] bytes) {
        return (short) (bytes[1]<<8 | bytes[0] & 0xFF);
    }
    
    /**
     * Reads the first 8 bytes as big-endian, so it reverses toByteArray(double); fewer than 8
     * bytes throws BufferUnderflowException.
     */
    public static double toDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }
    
    /**
     * Reads the first 4 bytes as a big-endian float; a shorter array throws
     * BufferUnderflowException.
     */
    public static float toFloat(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getFloat();
    }

    public static void main(String[] args) throws Throwable {
    
        MasterModbus modBusMaster = new MasterModbus("127.0.0.1", "502", "1");
        modBusMaster.connect();
        // testSlaveNode is called directly on the library master, bypassing the wrapper's error
        // handling.
        System.out.println(modBusMaster.master.testSlaveNode(modBusMaster.slaveId));

        System.out.println("Status " +modBusMaster.readInputRegisterFloat(0));
        System.out.println("Status " +modBusMaster.readInputRegisterDouble(2));
        System.out.println("Status " +modBusMaster.readInputRegisterInteger(6));
        System.out.println("Status " +modBusMaster.readInputRegisterLong(8));

        // The three-argument overload is chosen, so 1 is the slave id and coils 0 and 1 are set.
        modBusMaster.writeCoils(1, 0, new boolean[]{true, true});

        // readCoils returns null on failure, so the [0] index would throw NullPointerException if
        // the read failed.
        System.out.println("Status " +modBusMaster.readCoils(0, 2)[0]);
        modBusMaster.writeCoil(1, 2, true);
        modBusMaster.writeCoil(1, 3, true);
        // Both readCoil calls use the two-int overload, so the first argument is the slave id:
        // slave 2 coil 0, then slave 3 coil 3.
        System.out.println("Status " +modBusMaster.readCoil(2, 0));
        System.out.println("Status " +modBusMaster.readCoil(3, 3));
        // Lays out holding registers at fixed offsets: a float at 0, a double from 2, a single
        // register at 6, an int from 7, a long from 9, an unsigned short at 13 and six raw shorts
        // at 14 to 19.
        modBusMaster.writeRegisterFloat(0, 578.23f);
        modBusMaster.writeRegisterDouble(2, 59.1223);
        modBusMaster.writeRegister(6, 255);
        modBusMaster.writeRegisterInteger(7, 200000);
        modBusMaster.writeRegisterLong(9, 4444444444L);
        modBusMaster.writeRegisterShowUnsigned(13, 40000);
        
        // The last value, -1, lands in register 19, which is later read back through both the
        // indexed array and readRegistersShortUnsigned.
        modBusMaster.writeRegisters(14, new short[]{1, 10, 100, 1000, 10000, -1});

        System.out.println("Float " + modBusMaster.readRegistersFloat(0));
        System.out.println("Double " + modBusMaster.readRegistersDouble(2));
        
        System.out.println("Short " + modBusMaster.readRegistersShort(6));
        System.out.println("Integer " + modBusMaster.readRegistersInteger(7));
        System.out.println("Long " + modBusMaster.readRegistersLong(9));
 
        System.out.println("Short mal " + modBusMaster.readRegistersShort(13));
        System.out.println("Short Bien " + modBusMaster.readRegistersShortUnsigned(13));

        // Register 19 is the last element that writeRegisters stored at 14, so index 5 of this
        // six-register read is that -1.
        System.out.println("Short " + modBusMaster.readRegisters(14, 6)[5]);
        System.out.println("Short Bien " + modBusMaster.readRegistersShortUnsigned(19));
        
        // Writes 17845 to register 20 and 5 to register 21, then reads them back as one int
        // through the locator path.
        short[] shorts = toShortArray(345525);
        modBusMaster.writeRegisters(20, shorts);
        System.out.println("Integer " + modBusMaster.readRegistersInteger(20));

        // Writes the four words least significant first into registers 22 to 25.
        shorts = toShortArray(9898654334552599L);
        modBusMaster.writeRegisters(22, shorts);
        System.out.println("Long " + modBusMaster.readRegistersLong(22));

        
        // Overwrites the float at register 0 with the swapped word pair from toShortArray(float),
        // and prints the low word, which is da[0].
        short[] da = toShortArray(578.23f);
        modBusMaster.writeRegisters(0, da);
        System.out.println("Sort " +  da [0]);
    }

}
