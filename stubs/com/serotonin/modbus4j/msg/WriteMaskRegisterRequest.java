// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import java.nio.ByteBuffer;

public class WriteMaskRegisterRequest extends ModbusRequest {
    public WriteMaskRegisterRequest(int slaveId, int offset, int and, int or) {
        super(slaveId, 22, ByteBuffer.allocate(6).putShort((short) offset).putShort((short) and).putShort((short) or).array());
    }

    public ModbusResponse createResponse() {
        return new WriteMaskRegisterResponse();
    }
}
