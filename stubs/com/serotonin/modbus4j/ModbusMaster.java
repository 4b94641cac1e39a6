// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.ip.IpParameters;
import com.serotonin.modbus4j.msg.ModbusRequest;
import com.serotonin.modbus4j.msg.ModbusResponse;
import com.serotonin.modbus4j.msg.ReadCoilsRequest;
import com.serotonin.modbus4j.msg.ReadCoilsResponse;
import com.serotonin.modbus4j.msg.ReadDiscreteInputsRequest;
import com.serotonin.modbus4j.msg.ReadDiscreteInputsResponse;
import com.serotonin.modbus4j.msg.ReadHoldingRegistersRequest;
import com.serotonin.modbus4j.msg.ReadHoldingRegistersResponse;
import com.serotonin.modbus4j.msg.ReadInputRegistersRequest;
import com.serotonin.modbus4j.msg.ReadInputRegistersResponse;
import com.serotonin.modbus4j.msg.WriteCoilRequest;
import com.serotonin.modbus4j.msg.WriteRegistersRequest;

import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.net.TCPMasterConnection;

/**
 * Modbus TCP master over jamod's connection and transaction; functions jamod lacks go in frames of
 * their own.
 */
public class ModbusMaster {
    private final IpParameters params;
    private final boolean keepAlive;
    /**
     * Unless set, timeout and retries stay 0, so sendFrame's connect and reads wait without limit,
     * since Socket takes 0 as no limit. modbus4j's own master starts at 500 ms and 2 retries.
     */
    private int timeout;
    private int retries;
    private int transactionId;
    private TCPMasterConnection connection;

    ModbusMaster(IpParameters params, boolean keepAlive) {
        this.params = params;
        this.keepAlive = keepAlive;
    }

    /** How long, in ms, to wait for each answer. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void init() throws ModbusInitException {
        try {
            connection = new TCPMasterConnection(InetAddress.getByName(params.getHost()));
            connection.setPort(params.getPort());
            connection.setTimeout(timeout);
            connection.connect();
        } catch (Exception e) {
            throw new ModbusInitException(e.toString());
        }
    }

    public void destroy() {
        if (connection != null)
            connection.close();
    }

    /**
     * Returns the answer, which carries the slave's exception if it sent one. No answer at all
     * throws.
     */
    public ModbusResponse send(ModbusRequest request) throws ModbusTransportException {
        if (request.getJamodRequest() == null)
            return sendFrame(request);
        ModbusTCPTransaction transaction = new ModbusTCPTransaction(connection);
        transaction.setRequest(request.getJamodRequest());
        transaction.setRetries(retries);
        transaction.setReconnecting(!keepAlive);
        ModbusResponse response = request.createResponse();
        try {
            transaction.execute();
            response.read(transaction.getResponse());
        } catch (ModbusSlaveException e) {
            response.setException(e.getMessage());
        } catch (ModbusException e) {
            // The connection may be dead; the next request connects anew.
            connection.close();
            throw new ModbusTransportException(e.getMessage());
        }
        return response;
    }

    /**
     * Sends a request jamod has no class for in a Modbus TCP frame of its own, on a connection of
     * its own, and reads the whole answer: a jamod slave that lacks the function drops that
     * connection, not the master's.
     */
    private ModbusResponse sendFrame(ModbusRequest request) throws ModbusTransportException {
        byte[] pdu = request.getPdu();
        ModbusResponse response = request.createResponse();
        // Unlike modbus4j, whose master sends each request over its own transport, this stub sends
        // a request with no jamod class on a new socket per call. The socket is opened and closed
        // within this method, even when keepAlive is set.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(params.getHost(), params.getPort()), timeout);
            socket.setSoTimeout(timeout);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeShort(++transactionId);
            out.writeShort(0);
            out.writeShort(pdu.length + 1);
            out.writeByte(request.getSlaveId());
            out.write(pdu);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            in.readInt(); // transaction id and protocol
            byte[] answer = new byte[in.readUnsignedShort() - 1];
            in.readByte(); // unit id
            in.readFully(answer);
            if ((answer[0] & 0x80) != 0)
                response.setException("Error Code = " + answer[1]);
            else
                response.read(Arrays.copyOfRange(answer, 1, answer.length));
        } catch (IOException e) {
            throw new ModbusTransportException(e.toString());
        }
        return response;
    }

    /** True when the slave answers at all, even with an exception. */
    public boolean testSlaveNode(int slaveId) {
        try {
            send(new ReadCoilsRequest(slaveId, 0, 1));
            return true;
        } catch (ModbusTransportException e) {
            return false;
        }
    }

    public Object getValue(int slaveId, int range, int offset, int dataType)
            throws ModbusTransportException, ErrorResponseException {
        return getValue(new ModbusLocator(slaveId, range, offset, dataType));
    }

    /**
     * Boolean for type 1, Integer for 2, 5 and 7, Short for 3, Float for 9, Long for 11 and 13,
     * Double for 14 and 15.
     */
    public Object getValue(ModbusLocator loc) throws ModbusTransportException, ErrorResponseException {
        int count = words(loc.dataType);
        ModbusResponse response;
        switch (loc.range) {
        case 1:
            response = send(new ReadCoilsRequest(loc.slaveId, loc.offset, 1));
            break;
        case 2:
            response = send(new ReadDiscreteInputsRequest(loc.slaveId, loc.offset, 1));
            break;
        case 3:
            response = send(new ReadHoldingRegistersRequest(loc.slaveId, loc.offset, count));
            break;
        default:
            response = send(new ReadInputRegistersRequest(loc.slaveId, loc.offset, count));
        }
        if (response.isException())
            throw new ErrorResponseException(response.getExceptionMessage());
        if (response instanceof ReadCoilsResponse)
            return ((ReadCoilsResponse) response).getBooleanData()[0];
        if (response instanceof ReadDiscreteInputsResponse)
            return ((ReadDiscreteInputsResponse) response).getBooleanData()[0];
        short[] w = response instanceof ReadHoldingRegistersResponse
                ? ((ReadHoldingRegistersResponse) response).getShortData()
                : ((ReadInputRegistersResponse) response).getShortData();
        long bits = 0;
        for (int i = 0; i < count; i++)
            bits = (bits << 16) | (w[highFirst(loc.dataType) ? i : count - 1 - i] & 0xFFFF);
        switch (loc.dataType) {
        case 3:
            return (short) bits;
        case 2:
        case 5:
        case 7:
            return (int) bits;
        case 9:
            return Float.intBitsToFloat((int) bits);
        case 11:
        case 13:
            return bits;
        default:
            return Double.longBitsToDouble(bits);
        }
    }

    /**
     * Writes a coil from a Boolean for type 1, otherwise every register the type spans from a
     * Number.
     */
    public void setValue(ModbusLocator loc, Object value) throws ModbusTransportException, ErrorResponseException {
        ModbusResponse response;
        if (loc.dataType == 1) {
            response = send(new WriteCoilRequest(loc.slaveId, loc.offset, (Boolean) value));
        } else {
            Number n = (Number) value;
            int count = words(loc.dataType);
            long bits = loc.dataType == 9 ? Float.floatToIntBits(n.floatValue())
                    : loc.dataType >= 14 ? Double.doubleToLongBits(n.doubleValue()) : n.longValue();
            short[] w = new short[count];
            for (int i = 0; i < count; i++)
                w[highFirst(loc.dataType) ? count - 1 - i : i] = (short) (bits >> (16 * i));
            response = send(new WriteRegistersRequest(loc.slaveId, loc.offset, w));
        }
        if (response.isException())
            throw new ErrorResponseException(response.getExceptionMessage());
    }

    private static int words(int dataType) {
        return dataType < 5 ? 1 : dataType < 10 ? 2 : 4;
    }

    private static boolean highFirst(int dataType) {
        return dataType == 5 || dataType == 11 || dataType == 14;
    }
}
