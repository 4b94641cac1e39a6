// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

/**
 * jamod knows no answer to function 17 and keeps only its first byte, the byte count, so a slave
 * that answers leaves no data to return: that is reported as an exception.
 */
public class ReportSlaveIdResponse extends ModbusResponse {
    public void read(net.wimpi.modbus.msg.ModbusResponse response) {
        setException("the slave id data cannot be read through jamod");
    }

    public byte[] getData() {
        return null;
    }
}
