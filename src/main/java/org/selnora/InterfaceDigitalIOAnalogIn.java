package org.selnora;

import com.phidgets.InterfaceKitSelnora;
import com.phidgets.SelnoraException;

/**
 * Digital inputs and outputs and raw analog inputs of an interface kit on this machine. A device
 * error is printed to standard output and reported through the return value, not thrown.
 */
public class InterfaceDigitalIOAnalogIn {

    InterfaceKitSelnora ik = new InterfaceKitSelnora();

    /*-------------------------------------------
         Abrir la placa y esperar a que se acople
    ---------------------------------------------*/
    public boolean setup(int serial) {
        try {
            ik.open(serial);
            ik.waitForAttachment();
            return true;
        } catch (SelnoraException ex) {
            System.out.println("SelnoraException setup: " + ex.getDescription());
            return false;
        }
    }

    /*-------------------------------------------
         Estado de una salida digital
    ---------------------------------------------*/
    public boolean digitalOutputStatus(int index) {
        try {
            return ik.getOutputState(index);
        } catch (SelnoraException ex) {
            System.out.println("SelnoraException digitalOutputStatus: " + ex.getDescription());
            return false;
        }
    }

    /*-------------------------------------------
         Leer una entrada digital
    ---------------------------------------------*/
    public boolean getDigital(int index) {
        try {
            return ik.getInputState(index);
        } catch (SelnoraException ex) {
            System.out.println("SelnoraException getDigital: " + ex.getDescription());
            return false;
        }
    }

    /*-------------------------------------------
         Leer el valor A/D (crudo) de un sensor
    ---------------------------------------------*/
    public int readAnalogADValue(int index) {
        try {
            return ik.getSensorRawValue(index);
        } catch (SelnoraException ex) {
            System.out.println("SelnoraException readAnalogADValue: " + ex.getDescription());
            return -1;
        }
    }

    /*-------------------------------------------
         Escribir una salida digital
    ---------------------------------------------*/
    public boolean setDigitalOut(int index, boolean value) {
        try {
            ik.setOutputState(index, value);
            return true;
        } catch (SelnoraException ex) {
            System.out.println("SelnoraException setDigitalOut: " + ex.getDescription());
            return false;
        }
    }
}
