/*
 * Shows a window that lists the devices a Selnora Manager reports, and opens a device panel when a
 * row is double-clicked. setup stores host, port and password. scan builds the Swing components
 * and registers the window listener. setVisible then fires windowOpened, which sizes the table
 * columns, adds the double-click handler and opens the manager with the stored values, so scan
 * must come before the window is shown. The attach and detach listeners receive both the frame and
 * the table. Closing the window disposes it, and windowClosed removes the listeners and closes the
 * manager.
 */
package org.selnora.SelnoraControlPanel;

import com.phidgets.Manager;
import com.phidgets.Selnora;

import java.awt.Image;
import java.awt.Toolkit;

import org.selnora.AdvancedServo.AdvancedServo;
import org.selnora.Analog.Analog;
import org.selnora.InterfaceKit.InterfaceKit;
import org.selnora.MotorControl.MotorControl;
import org.selnora.Spatial.Spatial;
import org.selnora.TemperatureSensor.TemperatureSensor;
import org.selnora.TextLCD.TextLCD;
import org.selnora.listeners.ManagerAttachListener;
import org.selnora.listeners.ManagerDetachListener;

/**
 * Window listing the devices reported by a Selnora Manager. Components are built by scan, not by
 * the constructor. The manager is opened when the window opens and closed when it closes.
 */
public class ControlPanel extends javax.swing.JFrame {
    

    
    //Declaration of variables
    String hostSelnora;
    /**
     * Together with hostSelnora, these connection values are set by setup, read when the manager
     * is opened and passed to each device panel opened from the table.
     */
    int portSelnora;
    String passwd;
    /**
     * Serial of the row most recently double-clicked, parsed from the table's second column.
     */
    int serialNumber;
    /**
     * Created when the window opens and set back to null when it closes, so the close handler
     * releases it only once.
     */
    private Manager manager;
    private ManagerAttachListener attach_listener;
    private ManagerDetachListener detach_listener;
    private String[][] name_list;
    private javax.swing.JTable deviceTbl;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;

    
    //icon of window
    public Image getIconImage(){
      // Overrides the frame's icon getter by loading the image from the classpath through the
      // system class loader; initComponents passes the result to setIconImage.
      Image retValue = Toolkit.getDefaultToolkit().
            getImage(ClassLoader.getSystemResource("org/resources/SARLAB32.png"));
      return retValue;
    }
    
    //init of components
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        deviceTbl = new javax.swing.JTable();
        // Closing disposes the frame instead of exiting, and that disposal is what fires
        // windowClosed, which closes the manager.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("SelnoraSARLABControlPanel");
        setIconImage(this.getIconImage());
        setResizable(false);
        // Ties the manager's lifetime to the window: windowOpened opens it and windowClosed closes
        // it.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel1.setText("Estado");
        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel2.setText("Versión");
        // Placeholder text, replaced with the library version in formWindowOpened.
        jLabel3.setText("jLabel3");
        // Four String columns, none of them editable; the double-click handler reads the name from
        // model column 0 and the serial from model column 1.
        deviceTbl.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {},
            new String [] {"Nombre dispositivo","Nº de Serie.","Versión","Acoplamiento"}) {
                    Class[] types = new Class [] {java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class};
                    boolean[] canEdit = new boolean [] {false, false, false, false};
                    
                    public Class getColumnClass(int columnIndex) {
                    return types [columnIndex];
                    }
                    
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit [columnIndex];
                    }
                });
        jScrollPane1.setViewportView(deviceTbl);
        
        // Labels sit at the left. From top to bottom the order is Estado, the 130-pixel-high
        // table, Versión and then the version text. The table is 475 pixels wide by default and
        // may grow horizontally, though the frame itself is not resizable.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(21, 21, 21)
                .add(jLabel3))
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2))
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1))
                .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 130, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(1, 1, 1)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel3)
                .addContainerGap(35, Short.MAX_VALUE))
                );
        // Sizes the frame to the preferred sizes set up above.
        pack();
    }// End Init
    
    //Method which chooses the type of class
    private String nameToExample(String name) {
        // Maps a device name to a category by exact, case-sensitive comparison and returns at the
        // first match. Any name not listed gives SelnoraControlPanel-full; for example, Selnora
        // Touch Slider gives InterfaceKit-full. The name must not be null, since compareTo is
        // called on it.
        if(name.compareTo("Selnora Servo Controller 1-motor")==0||name.compareTo("Selnora Servo Controller 4-motor")==0)
            return "Servo-full";
        if(name.compareTo("Selnora InterfaceKit 8/8/8")==0||name.compareTo("Selnora InterfaceKit 0/0/4")==0||name.compareTo("Selnora InterfaceKit 0/16/16")==0||name.compareTo("Selnora InterfaceKit 0/5/7")==0||name.compareTo("Selnora InterfaceKit 0/8/8")==0||name.compareTo("Selnora InterfaceKit 0/0/8")==0||name.compareTo("Selnora Joystick Interface Kit")==0||name.compareTo("Selnora Touch Slider")==0||name.compareTo("Selnora Touch Rotation")==0)
            return "InterfaceKit-full";
        if(name.compareTo("Selnora Accelerometer 2-axis")==0||name.compareTo("Selnora Accelerometer 3-axis")==0)
            return "Accelerometer-full";
        if(name.compareTo("Selnora TextLCD Custom")==0||name.compareTo("Selnora TextLCD")==0)
            return "TextLCD-full";
        if(name.compareTo("Selnora RFID")==0||name.compareTo("Selnora RFID 2-output")==0)
            return "RFID-full";
        if(name.compareTo("Selnora Low Voltage Motor Controller 2-motor 4-input")==0||name.compareTo("Selnora High Current Motor Controller 2-motor")==0)
            return "MotorControl-full";
        if(name.compareTo("Selnora Temperature Sensor")==0)
            return "TemperatureSensor-full";
        if(name.compareTo("Selnora LED 64")==0)
            return "LED-full";
        if(name.compareTo("Selnora Stepper")==0||name.compareTo("Selnora Unipolar Stepper Controller 4-motor")==0||name.compareTo("Selnora Bipolar Stepper Controller 1-motor")==0)
            return "Stepper-full";
        if(name.compareTo("Selnora Encoder 1-encoder 1-input")==0||name.compareTo("Selnora High Speed Encoder 1-encoder")==0||name.compareTo("Selnora Encoder 4-encoder 4-input")==0)
            return "Encoder-full";
        if(name.compareTo("Selnora PH Sensor")==0)
            return "PHSensor-full";
        if(name.compareTo("Selnora Advanced Servo Controller 8-motor")==0)
        return "AdvancedServo-full";
        if(name.compareTo("Selnora Analog 4-output")==0)
            return "Analog-full";
        // For these two names the device name itself is returned as the category, and
        // deviceTblMouseDblClicked compares against that same text.
        if(name.compareTo("Selnora Temperature Sensor 4-input")==0)
            return "Selnora Temperature Sensor 4-input";
        if(name.compareTo("Selnora Spatial 3/3/3")==0)
            return "Selnora Spatial 3/3/3";
        if(name.compareTo("Selnora Advanced Servo Controller 8-motor")==0)
            return "AdvancedServo-full";
        
        // Fallback for any name not matched above; no panel is opened for it.
        return "SelnoraControlPanel-full";
    }
    
    //Opens the panel of the device in the double-clicked row
    private void deviceTblMouseDblClicked(int row, int col) {
        String serialNumS = (String)deviceTbl.getModel().getValueAt(row, 1); //1 is the serial number column
        // Integer.parseInt throws NumberFormatException if the serial cell does not hold a decimal
        // integer.
        serialNumber = Integer.parseInt(serialNumS);
        String deviceName = (String)deviceTbl.getModel().getValueAt(row, 0); //0 is the name column
        // Only seven categories open a panel: InterfaceKit, Analog, MotorControl, the 4-input
        // temperature sensor, Spatial, AdvancedServo and TextLCD. Others, such as RFID-full,
        // Encoder-full, TemperatureSensor-full or the fallback, do nothing. Each panel receives
        // the serial and the stored connection values through setup before init and setVisible.
        String example = nameToExample(deviceName);
        if(example.equals("InterfaceKit-full")) {
            InterfaceKit ik = new InterfaceKit();
            ik.setup(serialNumber,hostSelnora,portSelnora,passwd);
            ik.init();
            ik.setVisible(true);
            
        }
        if(example.equals("Analog-full")) {
            Analog an = new Analog();
            an.setup(serialNumber,hostSelnora,portSelnora,passwd);
            an.init();
            an.setVisible(true);
            
        }
        if(example.equals("MotorControl-full")) {
            MotorControl mc = new MotorControl();
            mc.setup(serialNumber,hostSelnora,portSelnora,passwd);
            mc.init();
            mc.setVisible(true);
        }
        if(example.equals("Selnora Temperature Sensor 4-input")) {
            TemperatureSensor tempsensor = new TemperatureSensor();
            tempsensor.setup(serialNumber,hostSelnora,portSelnora,passwd);
            tempsensor.init();
            tempsensor.setVisible(true);
        }
        if(example.equals("Selnora Spatial 3/3/3")) {
            Spatial accel = new Spatial();
            accel.setup(serialNumber,hostSelnora,portSelnora,passwd);
            accel.init();
            accel.setVisible(true);
        }
        if(example.equals("AdvancedServo-full")) {
            AdvancedServo servo = new AdvancedServo();
            servo.setup(serialNumber,hostSelnora,portSelnora,passwd);
            servo.init();
            servo.setVisible(true);
        }
        if(example.equals("TextLCD-full")) {
            TextLCD lcd = new TextLCD();
            lcd.setup(serialNumber,hostSelnora,portSelnora,passwd);
            lcd.init();
            lcd.setVisible(true);
        }
    }
    
    /**
     * Runs once the frame is first shown, and only if scan registered the window listener. It
     * finishes the table setup and connects the manager.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        try
        {
            // Shows the library version in the label below the Versión heading.
            jLabel3.setText(Selnora.getLibraryVersion());
            // Fixed widths of 150, 80, 75 and 75 pixels, with column resizing and header
            // reordering turned off.
            deviceTbl.getColumnModel().getColumn(0).setPreferredWidth(150);
            deviceTbl.getColumnModel().getColumn(0).setResizable(false);
            deviceTbl.getColumnModel().getColumn(1).setPreferredWidth(80);
            deviceTbl.getColumnModel().getColumn(1).setResizable(false);
            deviceTbl.getColumnModel().getColumn(2).setPreferredWidth(75);
            deviceTbl.getColumnModel().getColumn(2).setResizable(false);
            deviceTbl.getColumnModel().getColumn(3).setPreferredWidth(75);
            deviceTbl.getColumnModel().getColumn(3).setResizable(false);
            deviceTbl.getTableHeader().setReorderingAllowed(false);
            
            deviceTbl.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(java.awt.event.MouseEvent evnt) {
                    // Any click count above 1 qualifies, so each further click in the same burst
                    // (count 3, 4, ...) opens another panel.
                    if(evnt.getClickCount()>1)
                    {
                        int row, column;
                        // The row and column under the pointer are passed on; the handler does not
                        // use the column.
                        row = deviceTbl.rowAtPoint(new java.awt.Point(evnt.getX(), evnt.getY()));
                        column = deviceTbl.columnAtPoint(new java.awt.Point(evnt.getX(), evnt.getY()));
                        deviceTblMouseDblClicked(row, column);
                    }
                }
            });
            
            manager = new com.phidgets.Manager();
            // Both listeners receive this frame and the device table.
            attach_listener = new ManagerAttachListener(this,deviceTbl);
            detach_listener = new ManagerDetachListener(this,deviceTbl);
            
            // The listeners are registered before open is called, so they are in place for any
            // attach events the connection produces.
            manager.addAttachListener(attach_listener);
            manager.addDetachListener(detach_listener);
            
            // Connects with the values stored by setup; if setup was never called, host and
            // password are null and port is 0.
            manager.open(hostSelnora, portSelnora, passwd);
            
        }catch (com.phidgets.SelnoraException ex) {
            // A library error only shows its description and error number; the window stays open.
            javax.swing.JOptionPane.showMessageDialog(this, ex.getDescription(), "Selnora Error"+ex.getErrorNumber(), javax.swing.JOptionPane.ERROR_MESSAGE);
        } catch(java.lang.Exception ex){
            // Any other exception shows its message and stack trace, disposes the frame and ends
            // the JVM with status 0.
            javax.swing.JOptionPane.showMessageDialog(this, "Unexpected Exception, Exiting: "+ex.getMessage()+"\n"+java.util.Arrays.toString(ex.getStackTrace()), "Selnora21Manager Fatal Exception", javax.swing.JOptionPane.ERROR_MESSAGE);
            dispose();
            System.exit(0);
        }
    }
   /**
    * Only stores the values; no connection is made until the window opens.
    */
   public void setup(String hostSelnora,int portSelnora, String passwd){
        this.hostSelnora=hostSelnora;
        this.portSelnora=portSelnora;
        this.passwd=passwd;
  }
    /**
     * Builds the components and registers the window listener; no device lookup happens here,
     * because the manager is opened only when the window opens.
     */
    public void scan(){
       initComponents();
  }
   
    
    /**
     * Runs after the frame is disposed, and releases the manager that formWindowOpened created.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        try {
            // The null check together with the reset below makes a second close a no-op for the
            // manager.
            if (manager != null) {
                manager.removeAttachListener(attach_listener);
                manager.removeDetachListener(detach_listener);
                manager.close();
                manager = null;
            }
            dispose();
        }catch (com.phidgets.SelnoraException ex) {
            // A library error is reported with no parent component, and the frame is still
            // disposed.
            javax.swing.JOptionPane.showMessageDialog(null, ex.getDescription(), "Selnora Error"+ex.getErrorNumber(), javax.swing.JOptionPane.ERROR_MESSAGE);
            dispose();
        } catch(java.lang.Exception ex){
            javax.swing.JOptionPane.showMessageDialog(this, "Unexpected Exception, Exiting: "+ex.getMessage()+"\n"+java.util.Arrays.toString(ex.getStackTrace()), "Selnora21Manager Fatal Exception", javax.swing.JOptionPane.ERROR_MESSAGE);
            dispose();
        }
    }

    /**
     * Builds and shows the panel on the Swing event thread, in the order setup, scan, setVisible.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                ControlPanel listP=new ControlPanel();
                listP.setup("192.168.1.8", 5001, "CHANGE_ME");
                listP.scan();
                listP.setVisible(true);
            }
        });
    }
    
}
//end of class
