// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

public class ReadExceptionStatusRequest extends ModbusRequest {
    public ReadExceptionStatusRequest(int slaveId) {
        super(slaveId, 7, new byte[0]);
    }

    public ModbusResponse createResponse() {
        return new ReadExceptionStatusResponse();
    }
}
