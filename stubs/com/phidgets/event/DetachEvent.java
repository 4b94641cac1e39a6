// Stand-in for the device library's detach event.
package com.phidgets.event;

import com.phidgets.Selnora;

/**
 * The source is the device that was detached.
 */
public class DetachEvent {

    private final Selnora source;

    public DetachEvent(Selnora source) {
        this.source = source;
    }

    public Selnora getSource() {
        return source;
    }
}
