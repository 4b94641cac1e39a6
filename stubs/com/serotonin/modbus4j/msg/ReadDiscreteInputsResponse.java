// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import net.wimpi.modbus.msg.ReadInputDiscretesResponse;

/**
 * The inputs read, padded with false to whole bytes as they come off the wire.
 */
public class ReadDiscreteInputsResponse extends ModbusResponse {
    private boolean[] data;

    public void read(net.wimpi.modbus.msg.ModbusResponse response) {
        data = bits(((ReadInputDiscretesResponse) response).getDiscretes());
    }

    public boolean[] getBooleanData() {
        return data;
    }
}
