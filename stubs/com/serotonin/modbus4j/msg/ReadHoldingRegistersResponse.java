// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;

public class ReadHoldingRegistersResponse extends ModbusResponse {
    private short[] data;

    public void read(net.wimpi.modbus.msg.ModbusResponse response) {
        data = words(((ReadMultipleRegistersResponse) response).getRegisters());
    }

    public short[] getShortData() {
        return data;
    }
}
