// Stand-in for the device library's input change event.
package com.phidgets.event;

import com.phidgets.Selnora;

/**
 * A digital input of the source device took the given state.
 */
public class InputChangeEvent {

    private final Selnora source;
    private final int index;
    private final boolean state;

    public InputChangeEvent(Selnora source, int index, boolean state) {
        this.source = source;
        this.index = index;
        this.state = state;
    }

    public Selnora getSource() {
        return source;
    }

    public int getIndex() {
        return index;
    }

    public boolean getState() {
        return state;
    }
}
