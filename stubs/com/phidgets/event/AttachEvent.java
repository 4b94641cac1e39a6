// Stand-in for the device library's attach event.
package com.phidgets.event;

import com.phidgets.Selnora;

/**
 * The source is the device that was attached.
 */
public class AttachEvent {

    private final Selnora source;

    public AttachEvent(Selnora source) {
        this.source = source;
    }

    public Selnora getSource() {
        return source;
    }
}
