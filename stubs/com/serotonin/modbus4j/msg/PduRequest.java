// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A request for a function code jamod has no class for, sent as its function code and data bytes.
 */
class PduRequest extends net.wimpi.modbus.msg.ModbusRequest {
    private final byte[] data;

    PduRequest(int functionCode, byte[] data) {
        setFunctionCode(functionCode);
        setDataLength(data.length);
        this.data = data;
    }

    public void writeData(DataOutput out) throws IOException {
        out.write(data);
    }

    public void readData(DataInput in) {
    }

    /** Only a slave answering the request calls this. */
    public net.wimpi.modbus.msg.ModbusResponse createResponse() {
        return null;
    }
}
