// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

public class ReadInputRegistersResponse extends ModbusResponse {
    private short[] data;

    public void read(net.wimpi.modbus.msg.ModbusResponse response) {
        data = words(((net.wimpi.modbus.msg.ReadInputRegistersResponse) response).getRegisters());
    }

    public short[] getShortData() {
        return data;
    }
}
