// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j;

import com.serotonin.modbus4j.ip.IpParameters;

public class ModbusFactory {
    /**
     * keepAlive keeps one TCP connection for all requests; without it each request connects anew.
     */
    public ModbusMaster createTcpMaster(IpParameters params, boolean keepAlive) {
        return new ModbusMaster(params, keepAlive);
    }
}
