// Replacement for the modbus4j class of this name: only what the masters call, carried by jamod.
package com.serotonin.modbus4j.ip;

/**
 * Host and port of a Modbus TCP slave.
 */
public class IpParameters {
    private String host;
    private int port;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }
}
