// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import net.wimpi.modbus.msg.WriteMultipleRegistersRequest;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleRegister;

public class WriteRegistersRequest extends ModbusRequest {
    public WriteRegistersRequest(int slaveId, int start, short[] values) {
        super(slaveId, new WriteMultipleRegistersRequest(start, registers(values)));
    }

    public ModbusResponse createResponse() {
        return new WriteRegistersResponse();
    }

    private static Register[] registers(short[] values) {
        Register[] registers = new Register[values.length];
        for (int i = 0; i < values.length; i++)
            registers[i] = new SimpleRegister(values[i]);
        return registers;
    }
}
