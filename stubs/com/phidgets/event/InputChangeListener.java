// Stand-in for the device library's input change listener.
package com.phidgets.event;

public interface InputChangeListener {
    void inputChanged(InputChangeEvent ie);
}
