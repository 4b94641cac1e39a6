// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

public class WriteCoilRequest extends ModbusRequest {
    public WriteCoilRequest(int slaveId, int offset, boolean value) {
        super(slaveId, new net.wimpi.modbus.msg.WriteCoilRequest(offset, value));
    }

    public ModbusResponse createResponse() {
        return new WriteCoilResponse();
    }
}
