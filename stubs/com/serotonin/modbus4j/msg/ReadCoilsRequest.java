// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

public class ReadCoilsRequest extends ModbusRequest {
    public ReadCoilsRequest(int slaveId, int start, int len) {
        super(slaveId, new net.wimpi.modbus.msg.ReadCoilsRequest(start, len));
    }

    public ModbusResponse createResponse() {
        return new ReadCoilsResponse();
    }
}
