// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

/**
 * The coils read, padded with false to whole bytes as they come off the wire.
 */
public class ReadCoilsResponse extends ModbusResponse {
    private boolean[] data;

    public void read(net.wimpi.modbus.msg.ModbusResponse response) {
        data = bits(((net.wimpi.modbus.msg.ReadCoilsResponse) response).getCoils());
    }

    public boolean[] getBooleanData() {
        return data;
    }
}
