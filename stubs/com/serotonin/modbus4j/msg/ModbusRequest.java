// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

/**
 * A request to one slave, held as the jamod request that carries it, or, for a function code jamod
 * has no class for, as its function code and data bytes.
 */
public abstract class ModbusRequest {
    private final int slaveId;
    private final net.wimpi.modbus.msg.ModbusRequest request;
    private final byte[] pdu;

    ModbusRequest(int slaveId, net.wimpi.modbus.msg.ModbusRequest request) {
        request.setUnitID(slaveId);
        this.slaveId = slaveId;
        this.request = request;
        this.pdu = null;
    }

    ModbusRequest(int slaveId, int functionCode, byte[] data) {
        this.slaveId = slaveId;
        this.request = null;
        this.pdu = new byte[data.length + 1];
        pdu[0] = (byte) functionCode;
        System.arraycopy(data, 0, pdu, 1, data.length);
    }

    public int getSlaveId() {
        return slaveId;
    }

    /** Null for a request the master sends in a frame of its own. */
    public net.wimpi.modbus.msg.ModbusRequest getJamodRequest() {
        return request;
    }

    /** The function code and its data, for a request jamod does not carry. */
    public byte[] getPdu() {
        return pdu;
    }

    /** An empty response of the type that answers this request. */
    public abstract ModbusResponse createResponse();
}
