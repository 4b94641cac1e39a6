// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

public class ReadExceptionStatusResponse extends ModbusResponse {
    private byte status;

    public void read(byte[] data) {
        status = data[0];
    }

    public byte getExceptionStatus() {
        return status;
    }
}
