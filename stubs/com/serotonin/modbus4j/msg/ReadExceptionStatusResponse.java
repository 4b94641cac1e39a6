// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import net.wimpi.modbus.msg.ExceptionResponse;

/**
 * jamod knows no answer to function 7 and reads it as its one-byte exception answer, so the
 * status byte arrives as that answer's code.
 */
public class ReadExceptionStatusResponse extends ModbusResponse {
    private byte status;

    public void read(net.wimpi.modbus.msg.ModbusResponse response) {
        status = (byte) ((ExceptionResponse) response).getExceptionCode();
    }

    public byte getExceptionStatus() {
        return status;
    }
}
