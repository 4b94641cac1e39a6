/*
 * Converts doubles to big-endian bytes and 16-bit words, maps values linearly between an AD count
 * range and a voltage range, and clamps values by output type. main calls each helper and prints
 * the results.
 */
package welsalia;

import java.nio.ByteBuffer;

public class pruebas {
  public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        return bytes;
    }
  public static short[] toShortArray  (double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        // The high byte is shifted left 8 and the low byte masked with 0xFF so its sign does not
        // spread into the upper bits; bytes 0 to 7 become four shorts, most significant first.
        short sh[]={(short)((bytes[0]<<8)|(bytes[1]&0xFF)),(short)((bytes[2]<<8)|(bytes[3]&0xFF)),(short)((bytes[4]<<8)|(bytes[5]&0xFF)),(short)((bytes[6]<<8)|(bytes[7]&0xFF))};
        return sh;
    }
  public static double toDouble(byte[] bytes) {
        // Reads the first 8 bytes as big-endian; an array shorter than 8 throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getDouble();
    }
    static void pru(Object i){
    // Assigning to i rebinds only the parameter, so main still prints j 2.
    i=10;
}
   public static double toDouble(int Value,int ADmax,int ADmin,double Vmax,double Vmin) {
        // With ADmin 0, ADmax 4095 and ±10 V, a count of 3000 maps to 3000/4095*20-10, about
        // 4.652.
        return ((double)(Value-ADmin)/(ADmax-ADmin))*(Vmax-Vmin) + Vmin;
    }
   public static int toInteger(double Value,int ADmax,int ADmin,double Vmax,double Vmin) {
        return (int)(((Value-Vmin)/(Vmax-Vmin))*(ADmax-ADmin) + ADmin);
    }
  static double limitValues(char TypeOut, double Vr){
    // 'A' clamps to ±10, 'P' to ±100, 'a' to 0..10 and 'p' to 0..100; any other code returns Vr
    // unchanged. For example, ('P', 200) gives 100.0.
    switch (TypeOut) {
        case 'A':
            if(Vr>10)  Vr=10;
            if(Vr<-10) Vr=-10;
            break;
        case 'P':
            if(Vr>100)  Vr=100;
            if(Vr<-100) Vr=-100;
            break;
        case 'a':
            if(Vr>10)  Vr=10;
            if(Vr<0) Vr=0;
            break;
        case 'p':
            if(Vr>100)  Vr=100;
            if(Vr<0) Vr=0;
            break;
        default:
            break;
    }
    return Vr;
    }
  public static void main(String[] args) {
      int ADmax=4095;
      int ADmin=0;
      double Vmax=+10;
      double Vmin=-10;
      byte[] by= new byte[8];
      double r=8.1022;
      by=toByteArray(r);
      r=0;
      r=toDouble(by);
      System.out.print(" r "+r);
      int j=2;
      Object o=new Object();
      o=j;
      pru(o);
      System.out.println(" j "+o);
      char c='a';
      // 'a' goes through its int code and back again, so c becomes 'b'.
      j=c;
      j++;
      c=(char)j;
      System.out.println("Char"+c);
      System.out.println("Conver "+toDouble(3000,ADmax,ADmin,Vmax,Vmin));
      System.out.println("Conver "+toInteger(0,ADmax,ADmin,Vmax,Vmin));
      double dob[]=new double[4];
      System.out.println(dob.length);
      System.out.println(limitValues('P',200));
      double errorT[][]={{0,0,0,0,0,0,0,7},{0,0,0,0,0,0,0,0}};
       System.out.println(errorT[0][7]);
  }
  
}
