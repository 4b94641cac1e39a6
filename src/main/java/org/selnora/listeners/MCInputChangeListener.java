package org.selnora.listeners;

import com.phidgets.event.InputChangeEvent;
import com.phidgets.event.InputChangeListener;

import javax.swing.JCheckBox;

/**
 * This simple listener basically just takes a checkBox list and
 *  updates the associated button when the listener fires.
 *
 */
public class MCInputChangeListener implements InputChangeListener
{
    private JCheckBox[] inputArray;

    /**
     * Constructor
     * @param aInputArray JCheckBox array
     */
    public MCInputChangeListener(JCheckBox[] aInputArray) {
        // Keeps the caller's array itself, so later changes to it take effect here.
        inputArray = aInputArray;
    }

    /**
     * inputChanged
     * @param ice InputChangeEvent
     */
  public void inputChanged(InputChangeEvent ice) {
     // The event index picks the checkbox directly, so the array needs one box per input or this
     // throws out of bounds.
     inputArray[ice.getIndex()].setSelected( ice.getState() );
  }
}
