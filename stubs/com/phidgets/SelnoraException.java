// Stand-in for the device library: no USB devices or network service here.
package com.phidgets;

/**
 * Error of a device: a number and its description.
 */
public class SelnoraException extends Exception {

    private final int errorNumber;
    private final String description;

    public SelnoraException(int errorNumber, String description) {
        super(description);
        this.errorNumber = errorNumber;
        this.description = description;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getDescription() {
        return description;
    }
}
