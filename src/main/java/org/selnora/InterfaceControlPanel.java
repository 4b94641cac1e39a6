/*
 * Wraps a ControlPanel and forwards setup, scan and setVisible to it, keeping its own copy of
 * host, port and password. main drives a separate ControlPanel through the same three calls in
 * that order.
 */
package org.selnora;

import org.selnora.SelnoraControlPanel.ControlPanel;

public class InterfaceControlPanel {
    ControlPanel listP=new ControlPanel();
    String hostSelnora;
    int portSelnora;
    String passwd;
    public void setup(String host, int port, String passwd){
        hostSelnora=host;
        portSelnora=port;
        this.passwd=passwd;
        listP.setup(host, port, passwd);
  }
      
    public void scan(){
       listP.scan();
  }
    public void setVisible(boolean ena){
    listP.setVisible(ena);
  }
  //-------------------------------
  //  Execution
  //-------------------------------
    public static void main(String[] args) {        
        ControlPanel listP=new ControlPanel();
        listP.setup("192.168.5.50", 5001, "CHANGE_ME");
        listP.scan();
        listP.setVisible(true);  
    }
}
