// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import java.util.Arrays;

/**
 * The bytes its byte count announces: the slave id, the run indicator, then any more.
 */
public class ReportSlaveIdResponse extends ModbusResponse {
    private byte[] data;

    public void read(byte[] data) {
        this.data = Arrays.copyOfRange(data, 1, 1 + (data[0] & 0xFF));
    }

    public byte[] getData() {
        return data;
    }
}
