// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.msg;

import net.wimpi.modbus.procimg.InputRegister;
import net.wimpi.modbus.util.BitVector;

/**
 * An answer: either the slave's exception, with its message, or the data the subclass reads.
 */
public class ModbusResponse {
    private String exceptionMessage;

    public boolean isException() {
        return exceptionMessage != null;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setException(String message) {
        exceptionMessage = message;
    }

    /** Takes the data out of jamod's answer; responses without data keep nothing. */
    public void read(net.wimpi.modbus.msg.ModbusResponse response) {
    }

    /** Takes the data that follows the function code in an answer the master read itself. */
    public void read(byte[] data) {
    }

    static boolean[] bits(BitVector vector) {
        boolean[] bits = new boolean[vector.size()];
        for (int i = 0; i < bits.length; i++)
            bits[i] = vector.getBit(i);
        return bits;
    }

    static short[] words(InputRegister[] registers) {
        short[] words = new short[registers.length];
        for (int i = 0; i < words.length; i++)
            words[i] = registers[i].toShort();
        return words;
    }
}
