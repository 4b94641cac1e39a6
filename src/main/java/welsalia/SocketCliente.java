package welsalia;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

public class SocketCliente {
	 public static void main(String[] args) { new SocketCliente(); }
	    
	 public SocketCliente() {
		int lenBufferData=2048;
	    //Creamos el socket en el puerto 6003; se cierra al salir del try
	    try (Socket socket = new Socket("127.0.0.1",6003))
	    {
	      System.out.println("conectado");
	      // resolveClass is overridden, so a class that isPermittedClass rejects fails with
	      // InvalidClassException before it is loaded.
	      ObjectInputStream bufferObjetos= new ObjectInputStream(socket.getInputStream()) {
	    	  @Override
	    	  protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
	    		  if (!isPermittedClass(desc.getName())) {
	    			  throw new InvalidClassException(desc.getName(), "Clase no permitida");
	    		  }
	    		  return super.resolveClass(desc);
	    	  }
	      };
	      DataPlot data = (DataPlot)bufferObjetos.readObject();
	      short datonodo2[]= data.getBufferData2();
	      
	      System.out.println("");
	      // Expects at least 2048 elements in the second buffer.
	      for(int i=1;i<lenBufferData;i++){
	    	  System.out.print(","+datonodo2[i]);
	      }
	      System.out.println("");
	    }
	    catch (Exception e )
	    {
	       e.printStackTrace();
	    }
	}	

	 /**
	  * Accepts DataPlot, anything in welsalia, primitive arrays of any depth such as "[I" or
	  * "[[D", and String, Number and the boxed types, both plain and as arrays:
	  * "[Ljava.lang.Integer;" reduces to java.lang.Integer.
	  */
	 static boolean isPermittedClass(String name) {
		 if (name.equals(DataPlot.class.getName()) || name.startsWith("welsalia.")) {
			 return true;
		 }
		 if (name.matches("\\[+[ZBCSIJFD]")) {
			 return true;
		 }
		 String base = name.replaceFirst("^\\[+L(.*);$", "$1");
		 return base.equals("java.lang.String") || base.equals("java.lang.Number")
				 || base.equals("java.lang.Boolean") || base.equals("java.lang.Byte")
				 || base.equals("java.lang.Character") || base.equals("java.lang.Short")
				 || base.equals("java.lang.Integer") || base.equals("java.lang.Long")
				 || base.equals("java.lang.Float") || base.equals("java.lang.Double")
				 || (base.startsWith("welsalia.") && !base.equals(name));
	 }
}
