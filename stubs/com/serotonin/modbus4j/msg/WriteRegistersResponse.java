// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

public class WriteRegistersResponse extends ModbusResponse {
}
