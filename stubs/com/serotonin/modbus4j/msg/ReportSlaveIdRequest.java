// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

public class ReportSlaveIdRequest extends ModbusRequest {
    public ReportSlaveIdRequest(int slaveId) {
        super(slaveId, 17, new byte[0]);
    }

    public ModbusResponse createResponse() {
        return new ReportSlaveIdResponse();
    }
}
