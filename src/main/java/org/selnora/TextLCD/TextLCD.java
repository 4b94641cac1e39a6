package org.selnora.TextLCD;

import com.phidgets.SelnoraException;
import com.phidgets.TextLCDSelnora;

import org.selnora.SelnoraPanel;

/**
 * Panel of a text display: per row a field whose text is sent to the row on Enter, and what the
 * row holds.
 */
public class TextLCD extends SelnoraPanel<TextLCDSelnora> {

    private javax.swing.JTextField[] rowTxt;
    private javax.swing.JLabel[] rowLbl;

    public TextLCD() {
        super(new TextLCDSelnora());
    }

    protected void initRows() throws SelnoraException {
        int count = device.getRowCount();
        rowTxt = new javax.swing.JTextField[count];
        rowLbl = new javax.swing.JLabel[count];
        for (int i = 0; i < count; i++) {
            final int index = i;
            rowTxt[i] = new javax.swing.JTextField(20);
            rowTxt[i].addActionListener(evt -> call(() -> device.setDisplayString(index, rowTxt[index].getText())));
            rowLbl[i] = new javax.swing.JLabel();
            addRow("Fila " + i + ":", rowTxt[i], rowLbl[i]);
        }
    }

    protected void refresh() throws SelnoraException {
        for (int i = 0; i < rowLbl.length; i++)
            rowLbl[i].setText(device.getDisplayString(i));
    }
}
