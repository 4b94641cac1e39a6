// Stand-in for the device library: a text display read from the devices file.
package com.phidgets;

/**
 * Key: text (one value a row).
 */
public class TextLCDSelnora extends Selnora {

    public int getRowCount() throws SelnoraException {
        return count("text");
    }

    public String getDisplayString(int row) throws SelnoraException {
        return get("text", row);
    }

    public void setDisplayString(int row, String text) throws SelnoraException {
        set("text", row, text);
    }
}
