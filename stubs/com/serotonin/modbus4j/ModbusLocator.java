// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j;

/**
 * One value on a slave. range: 1 coils, 2 discrete inputs, 3 holding registers, 4 input
 * registers. dataType: 1 bit; 2 unsigned and 3 signed register; 5 and 7 int; 9 float; 11 and 13
 * long; 14 and 15 double. Types 5, 11 and 14 put the high word first, 7, 9, 13 and 15 the low word.
 */
public class ModbusLocator {
    final int slaveId;
    final int range;
    final int offset;
    final int dataType;

    public ModbusLocator(int slaveId, int range, int offset, int dataType) {
        this.slaveId = slaveId;
        this.range = range;
        this.offset = offset;
        this.dataType = dataType;
    }
}
