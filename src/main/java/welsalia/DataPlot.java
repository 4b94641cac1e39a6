package welsalia;

import java.io.Serializable;

/*-------------------------------------------
   Instantánea que envía un puerto del grabador
---------------------------------------------*/
/**
 * Slot 0 of bufferData1 holds the write index (the first slot not yet written); the samples sit
 * in slots 1 to len-1 and bufferTime holds each sample's time increment.
 */
public class DataPlot implements Serializable
{
    private static final long serialVersionUID = 1L;

    short[] bufferTime, bufferData1, bufferData2;

    public DataPlot(short[] bufferTime, short[] bufferData1, short[] bufferData2)
    {
        this.bufferTime=bufferTime;
        this.bufferData1=bufferData1;
        this.bufferData2=bufferData2;
    }
    public short[] getBufferTime()
    {
        return bufferTime;
    }
    public short[] getBufferData1()
    {
        return bufferData1;
    }
    public short[] getBufferData2()
    {
        return bufferData2;
    }
}
