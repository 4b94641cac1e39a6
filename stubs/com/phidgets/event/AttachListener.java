// Stand-in for the device library's attach listener.
package com.phidgets.event;

public interface AttachListener {
    void attached(AttachEvent ae);
}
