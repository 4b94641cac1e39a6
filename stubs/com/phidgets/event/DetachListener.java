// Stand-in for the device library's detach listener.
package com.phidgets.event;

public interface DetachListener {
    void detached(DetachEvent de);
}
