/*
 * Holds three parallel arrays of times and two value series, stored as given and returned as-is by
 * the getters.
 */
package welsalia;

/*-------------------------------------------
   Datos leídos de un grabador: tiempos y voltajes
---------------------------------------------*/
public class DataRecord
{
    /**
     * The constructor keeps the callers' arrays by reference, so later changes through either side
     * are seen by both.
     */
    double[] time, value1, value2;

    public DataRecord(double[] time, double[] value1, double[] value2)
    {
        this.time=time;
        this.value1=value1;
        this.value2=value2;
    }
    public double[] getBufferTime()
    {
        return time;
    }
    public double[] getBufferValue1()
    {
        return value1;
    }
    public double[] getBufferValue2()
    {
        return value2;
    }
}
