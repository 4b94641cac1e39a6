package welsalia;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

/*-------------------------------------------
   Cliente de un puerto del grabador
---------------------------------------------*/
public class ClientPlotter
{
    String ip;
    int port;

    /**
     * Nothing connects here: each readDataPlot opens its own connection.
     */
    public ClientPlotter(String ip, int port)
    {
        this.ip=ip;
        this.port=port;
    }
    /**
     * Reads one snapshot through SocketCliente's class filter. On a failure the error is printed
     * and null is returned.
     */
    public DataPlot readDataPlot()
    {
        try (Socket socket = new Socket(ip,port))
        {
            ObjectInputStream bufferObjetos= new ObjectInputStream(socket.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!SocketCliente.isPermittedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Clase no permitida");
                    }
                    return super.resolveClass(desc);
                }
            };
            return (DataPlot)bufferObjetos.readObject();
        }
        catch (Exception e)
        {
            System.out.println("Error leyendo "+ip+":"+port+" "+e);
            return null;
        }
    }
}
