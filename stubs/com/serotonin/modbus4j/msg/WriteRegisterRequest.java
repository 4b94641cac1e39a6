// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import net.wimpi.modbus.procimg.SimpleRegister;

public class WriteRegisterRequest extends ModbusRequest {
    public WriteRegisterRequest(int slaveId, int offset, int value) {
        super(slaveId, new net.wimpi.modbus.msg.WriteSingleRegisterRequest(offset, new SimpleRegister(value)));
    }

    public ModbusResponse createResponse() {
        return new WriteRegisterResponse();
    }
}
