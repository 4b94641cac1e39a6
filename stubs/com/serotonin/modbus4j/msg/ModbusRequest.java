// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

/**
 * A request to one slave, held as the jamod request that carries it.
 */
public abstract class ModbusRequest {
    private final net.wimpi.modbus.msg.ModbusRequest request;

    ModbusRequest(int slaveId, net.wimpi.modbus.msg.ModbusRequest request) {
        request.setUnitID(slaveId);
        this.request = request;
    }

    public net.wimpi.modbus.msg.ModbusRequest getJamodRequest() {
        return request;
    }

    /** An empty response of the type that answers this request. */
    public abstract ModbusResponse createResponse();
}
