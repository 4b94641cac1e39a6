// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import net.wimpi.modbus.msg.WriteMultipleCoilsRequest;
import net.wimpi.modbus.util.BitVector;

public class WriteCoilsRequest extends ModbusRequest {
    public WriteCoilsRequest(int slaveId, int start, boolean[] values) {
        super(slaveId, new WriteMultipleCoilsRequest(start, coils(values)));
    }

    public ModbusResponse createResponse() {
        return new WriteCoilsResponse();
    }

    private static BitVector coils(boolean[] values) {
        BitVector coils = new BitVector(values.length);
        for (int i = 0; i < values.length; i++)
            coils.setBit(i, values[i]);
        return coils;
    }
}
