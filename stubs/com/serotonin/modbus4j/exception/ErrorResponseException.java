// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.exception;

public class ErrorResponseException extends Exception {
    public ErrorResponseException(String message) {
        super(message);
    }
}
