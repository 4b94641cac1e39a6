package welsalia;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusTCPListener;
import net.wimpi.modbus.procimg.SimpleDigitalIn;
import net.wimpi.modbus.procimg.SimpleDigitalOut;
import net.wimpi.modbus.procimg.SimpleInputRegister;
import net.wimpi.modbus.procimg.SimpleProcessImage;
import net.wimpi.modbus.procimg.SimpleRegister;

/**
 * Modbus TCP slave with 1000 coils, discrete inputs, input registers and holding registers each.
 * The public arrays are exchanged with the process image only when run() is called.
 */
public class SlaveModbus {
	
	ModbusTCPListener listener = null;
    InetAddress addr = null;
    String   ip = "127.0.0.1";
    int port = 502;
    
    // Imagen de proceso
    public int numberCoilOutputs = 1000;    
    /**
     * lastCoilOutputs keeps the value as of the previous run() and is how run() detects that the
     * application changed a coil.
     */
    public boolean [] coilOutputs = new boolean[numberCoilOutputs];  
    public boolean [] lastCoilOutputs = new boolean[numberCoilOutputs];
    
     public int numberDigitalInputs = 1000;
     public boolean [] digitalInputs = new boolean[numberDigitalInputs];
     
     public int numberAnalogueInputs = 1000;
     public short [] analogueInputs = new short[numberAnalogueInputs];
     
     public int numberAnalogeRegister = 1000;
     public  short [] analogeRegister = new short[numberAnalogeRegister];
     public  short []  lastAnalogeRegister = new short[numberAnalogeRegister];

    /**
     * Sized from the counts when fields are initialised, so changing a count after construction
     * does not resize these arrays.
     */
    SimpleDigitalOut[] simpleCoilOutputs= new SimpleDigitalOut[numberCoilOutputs];
    SimpleDigitalIn[] simpleDigitalInputs = new SimpleDigitalIn[numberDigitalInputs];
    SimpleInputRegister[] simpleAnalogeInputs = new SimpleInputRegister[numberAnalogueInputs];
    SimpleRegister[] simpleRegisters = new SimpleRegister[numberAnalogeRegister];
    
    SimpleProcessImage spi;

    
    public SlaveModbus(String ip, int port){
		
    	System.out.println("Inicio el SlaveModbus ");
		this.ip = ip;
		this.port = port;
		spi = new SimpleProcessImage();
		
		init();
				
		ModbusCoupler.getReference().setProcessImage(spi);
		ModbusCoupler.getReference().setMaster(false);
		ModbusCoupler.getReference().setUnitID(15);
		if (Modbus.debug)
		    System.out.println("Listening...");

		// A pool of 50 handler threads.
		listener = new ModbusTCPListener(50);
		listener.setPort(port);
		try {
		    addr = InetAddress.getByName(ip); 
		} catch (UnknownHostException ex) {
		    System.out.println("UnknownHostException "+ip);
		    return;
		}
		listener.setAddress(addr);
		listener.start();
		
	}
    
    
    /**
     * This method sets up the coils, digital inputs, input registers and
     * holding registers on the process image.
     */
    void  init() {
        
        // Tables are appended in index order, so array index i is Modbus reference i in each
        // table.
        int len=simpleCoilOutputs.length;
        System.out.println("Inicializada imagen de proceso CoilOutputs longitud ="+len);
        for(int i=0;i<len;i++){
            simpleCoilOutputs[i] = new SimpleDigitalOut(false);
            spi.addDigitalOut(simpleCoilOutputs[i]);
        }
        
        len=simpleDigitalInputs.length;
        System.out.println("Inicializada imagen de proceso DigitalInputs longitud ="+len);
        
        for(int i=0;i<len;i++){
        	simpleDigitalInputs[i] = new SimpleDigitalIn(false);
        	spi.addDigitalIn(simpleDigitalInputs[i]);
        }
        
        len=simpleAnalogeInputs.length;
        System.out.println("Inicializada imagen de proceso AnalogeInputs longitud ="+len);
        
        for(int i=0;i<len;i++){
        	simpleAnalogeInputs[i] = new SimpleInputRegister(0);
        	spi.addInputRegister(simpleAnalogeInputs[i]);
        }
        
        len=simpleRegisters.length;
        System.out.println("Inicializada imagen de proceso AnalogeRegister longitud ="+len);
        for(int i=0;i<len;i++){
        	simpleRegisters[i] = new SimpleRegister(0);
        	spi.addRegister(simpleRegisters[i]);
        }
        
    }
    
    /**
     * Must be called periodically. Inputs are copied out unconditionally, while coils and holding
     * registers are synchronised in both directions.
     */
    public void run(){
       
        //------------------------------------------------------------
        // DigitalInputs ==> simpleDigitalInputs ==>clientes modbus
        //------------------------------------------------------------
    	int len=simpleDigitalInputs.length;
        for(int i=0;i<len;i++) {
        	simpleDigitalInputs[i].set(digitalInputs[i]);
        }
        
        //------------------------------------------------------------
        // AnalogueInputs ==> simpleAnalogeInputs ==>clientes modbus 
        //------------------------------------------------------------
        len=simpleAnalogeInputs.length;
        for(int i=0;i<len;i++) simpleAnalogeInputs[i].setValue(analogueInputs[i]);
   
       
        //------------------------------------------------------------
        // CoilOutputs ==> simpleCoilOutputs
        //------------------------------------------------------------
        len=simpleCoilOutputs.length;
        // A value the application changed since the last run is pushed to the image. Otherwise the
        // image value is pulled back, so client writes appear in coilOutputs. If both sides change
        // in the same cycle, the application wins.
        for(int i =0;i<len;i++){
            if(coilOutputs[i]!=lastCoilOutputs[i]){
                //cambio da la salida
                simpleCoilOutputs[i].set(coilOutputs[i]);
            }
            else{
                // si no hay cambio actualiza con el estado interno
                coilOutputs[i] =  simpleCoilOutputs[i].isSet();
            }
            lastCoilOutputs[i]=coilOutputs[i];
        }
    
       
        // Same rule as the coils. The cast keeps the low 16 bits of getValue(), so 0xFFFF reads
        // back as -1.
        len=simpleRegisters.length;
        for(int i =0;i<len;i++){
            if(lastAnalogeRegister[i]!=analogeRegister[i]){
                //cambio da la salida
                simpleRegisters[i].setValue(analogeRegister[i]);
                
            }
            else{
                // si no hay cambio actualiza con el estado interno
                analogeRegister[i] = (short)simpleRegisters[i].getValue();
            }
            lastAnalogeRegister[i]=analogeRegister[i];
        }
    	
    }
    
    /**
     * Escibe un reigster short (16 bit) sobre la image del proceso
     * @param ind indice del inputRegister
     * @param value short a escribir 16 bits
     */
    public void writeAnalogeInputs(int ind, short value){
    	// Clients see the new value only after the next run().
    	analogueInputs[ind]=value;
    }
    
    /**
     * Escribir un int 32 bit en 2 reglistros de 16 bits 
     * @param ind indice del registro a ecribir
     * @param value Valor int
     */
    public void writeAnalogeInputs(int ind, int value){
    	short[] sValue = toShortArray(value);
    	writeAnalogeInputs(ind,sValue);   	
    }
    
    /**
     * Escribir un long 64 bit en 4 reglistros de 16 bits
     * @param ind indice del registro a ecribir
     * @param value Valor long
     */
    public void writeAnalogeInputs(int ind, long value){
    	short[] sValue = toShortArray(value);
    	writeAnalogeInputs(ind,sValue);   	
    }
    
    /**
     * Escribir un vector de short  N registros de 16 bits 
     * @param ind indice del registro primer a ecribir
     * @param value Valor short[]
     */
    public void writeAnalogeInputs(int ind, short[] value){
    	// Writes value.length consecutive registers starting at ind; ind + length above 1000
    	// throws ArrayIndexOutOfBoundsException.
    	int len = value.length;
    	for(int i=0;i<len;i++){
    		analogueInputs[ind+i]=value[i];
    	}
    }
  
           
    /**
     * Escribir un float 32 bit en 2 registros de 16 bits
     * @param ind indice del registro 
     * @param value Valor float
     */
    public void writeAnalogeInputs(int ind, float value){
    	// Low word goes to ind and high word to ind+1. This is the reverse of the double overload,
    	// which puts the most significant word first.
    	short[] sValue = toShortArray(value);
    	writeAnalogeInputs(ind,sValue);   	
    }
    
    public void writeAnalogeInputs(int ind, double value){
    	short[] sValue = toShortArray(value);
    	writeAnalogeInputs(ind,sValue);   	
    }
    
    /**
     * Lee el float desde los dos registros que lo ocupan
     * @param ind indice del Analog Input del Modbus con inicio del float
     * @return float 32 bit recompuesto desde 2 short 
     */
    public float readAnalogeInputsToFloat(int ind){
    	// toFloat(short[]) expects the high word in element 1, matching the float write.
    	short buffer[] = new short[2];
    	buffer[0]=analogueInputs[ind];
    	buffer[1]=analogueInputs[ind+1];
    	return toFloat(buffer);
    }
    
    public double readAnalogeInputsToDouble(int ind){
    	short buffer[] = new short[4];
    	buffer[0]=analogueInputs[ind];
    	buffer[1]=analogueInputs[ind+1];
    	buffer[2]=analogueInputs[ind+2];
    	buffer[3]=analogueInputs[ind+3];
    	return toDouble(buffer);
    }
       
    public static  void delay(int t){
        try{
            Thread.sleep(t);
        }
        catch(InterruptedException ex){

        }
    }
   
    public static double round (double numero){
        // Rounds to three decimals, for example 1.23456 gives 1.235.
        return Math.rint(numero*1000)/1000;
    }
    
    public static byte[] toByteArray(short value){
    	
    	byte[] bytes = new byte[2];
    	int aux=0;
    	// The or sign-extends value, and the masks keep 16 bits. Low byte goes first: 0x1234 gives
    	// {0x34, 0x12}.
    	aux |= value;
    	bytes[1] = (byte) ((aux & 0xFF00) >> 8);
    	bytes[0] = (byte) ((aux & 0x00FF));
    	

    	return bytes;
    }
    
    public static byte[] toByteArray(double value) {
      byte[] bytes = new byte[8];
      // ByteBuffer defaults to big-endian, so the most significant byte is bytes[0].
      ByteBuffer.wrap(bytes).putDouble(value);
      return bytes;
    }
   

    public static short[] toShortArray(int value){
    	short[] shorts = new short[2];	
    	// Low word first: 0x12345678 gives {0x5678, 0x1234}. The cast drops any sign extension
    	// from the shift.
    	shorts[1] = (short) ((value & 0xFFFF0000) >> 16);
    	shorts[0] = (short) ((value & 0x0000FFFF) >> 0);
    	return shorts;
    }
    
    public static short[] toShortArray(long value){
    	short[] shorts = new short[4];
    	// The l suffix keeps the masks 64-bit. 0x0102030405060708 gives {0x0708, 0x0506, 0x0304,
    	// 0x0102}.
    	shorts[3] = (short) ((value & 0xFFFF000000000000l) >> 48);
    	shorts[2] = (short) ((value & 0x0000FFFF00000000l) >> 32);       
    	shorts[1] = (short) ((value & 0x00000000FFFF0000l) >> 16);
    	shorts[0] = (short) ((value & 0x000000000000FFFFl) >> 0);  	
    	return shorts;
    }
    
    
    public static short[] toShortArray(double value) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putDouble(value);

        return new short[] {
        		buffer.getShort(0),
        		buffer.getShort(2),
        		buffer.getShort(4),
        		buffer.getShort(6)
        };
    }
    
    /**
     * Retorn como un vector de 2 shorts con los datos big endium
     * s[1] es tomado como alta e s[0] como bajo
     * @param value float 32 bits que se quiere convertir a shorts e 16 bits big endium
     * @return s[1] es tomado como alta e s[0] como bajo
     */
    public static short[] toShortArray(float value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putFloat(value);
        // Words are swapped relative to the buffer, so element 0 is the low word.
        return new short[] {
        		buffer.getShort(2),
        		buffer.getShort(0)        	        	
        };
    }
 
    public static short toSort(byte[] bytes){
        // Inverse of toByteArray(short). The mask stops the low byte's sign from spreading: {0x34,
        // 0x12} gives 0x1234.
        return  (short) ((bytes[1] << 8) | (bytes[0] & 0xFF));
    }

    /**
     * Recibe un vector de 2 short  Big endium y lo castes como float
     * @param value 2 shorts Big endium
     * @return Float recompuesto
     */
    public static float toFloat(short[] value){
    	byte[] buffer = new byte[4];
    	ByteBuffer sbuf1 = ByteBuffer.allocate(2);
    	ByteBuffer sbuf2 = ByteBuffer.allocate(2);
    	// value[1] supplies the high-order bytes.
    	sbuf1.putShort(value[1]);
    	buffer[0]=sbuf1.get(0);
    	buffer[1]=sbuf1.get(1);
    	sbuf2.putShort(value[0]);
    	buffer[2]=sbuf2.get(0);
    	buffer[3]=sbuf2.get(1);
    	
    	return toFloat(buffer);
    }
    
    /**
     * Convert bytes array to float value
     * @param bytes array of bytes
     * @return float value
     */
    public  static float toFloat(byte[] bytes) {
      return ByteBuffer.wrap(bytes).getFloat();
    }
    
    /**
     * Recibe un vector de 4 short  Big endium y lo castes como double
     * @param value 4 shorts Big endium
     * @return Double recompuesto
     */
    public static double toDouble(short[] value){
    	byte[] buffer = new byte[8];
    	ByteBuffer sbuf1 = ByteBuffer.allocate(2);
    	ByteBuffer sbuf2 = ByteBuffer.allocate(2);
    	ByteBuffer sbuf3 = ByteBuffer.allocate(2);
    	ByteBuffer sbuf4 = ByteBuffer.allocate(2);
    
    	// value[0] supplies the most significant bytes.
    	sbuf1.putShort(value[0]);
    	buffer[0]=sbuf1.get(0);
    	buffer[1]=sbuf1.get(1);
    	
    	sbuf2.putShort(value[1]);
    	buffer[2]=sbuf2.get(0);
    	buffer[3]=sbuf2.get(1);
    	
    	sbuf3.putShort(value[2]);
    	buffer[4]=sbuf3.get(0);
    	buffer[5]=sbuf3.get(1);
    	
    	
    	sbuf4.putShort(value[3]);
    	buffer[6]=sbuf4.get(0);
    	buffer[7]=sbuf4.get(1);
    	
    	return toDouble(buffer);
    }
    
   
    
    /**
     * Convert bytes array to double value
     * @param bytes array of bytes
     * @return double value
     */
    public  static double toDouble(byte[] bytes) {
      return ByteBuffer.wrap(bytes).getDouble();
    }
    
     public static void main(String args[]) {   	 

    	 // Demo layout with no overlaps: float at 0-1, double at 2-5, int at 6-7, long at 8-11.
    	 // 1345 selects the int overload and the l suffix selects the long one.
    	 SlaveModbus slave = new SlaveModbus("127.0.0.1",502);
          	    
          
    	 for(;;){
    	 slave.run();
         
         float p = 335.1237f;
         
         double d = 12335.12368;
         
         slave.writeAnalogeInputs(0, p);
         slave.writeAnalogeInputs(2, d);
         slave.writeAnalogeInputs(6, 1345);
         slave.writeAnalogeInputs(8, 1345789543l);
         
         System.out.println ("Float"+slave.readAnalogeInputsToFloat(0));
         System.out.println ("Double"+slave.readAnalogeInputsToDouble(2));
         
         delay(10);

    	 }
     }
}
