// Stand-in for one signal recorder port of the controller board (ports 6000-6007): each
// connection gets one serialized DataPlot snapshot of a 2048-slot ring fed from a samples file.
package welsalia;

import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*-------------------------------------------
   Grabador de señales: java welsalia.RecorderStandIn <puerto> <fichero de muestras>
   Cada línea del fichero: incremento de tiempo, cuenta A/D 1, cuenta A/D 2 (0-4095)
---------------------------------------------*/
public class RecorderStandIn
{
    static final int LEN=2048;

    public static void main(String[] args) throws Exception
    {
        List<String> lines=Files.readAllLines(Paths.get(args[1]));
        short[] bufferTime=new short[LEN], bufferData1=new short[LEN], bufferData2=new short[LEN];
        bufferData1[0]=1;
        // Una muestra cada 10 ms; slot 0 de bufferData1 guarda el siguiente slot, de 2047 vuelve a 1.
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            int line=0;
            @Override
            public void run()
            {
                String[] f=lines.get(line).trim().split("[\\s,]+");
                line=(line+1)%lines.size();
                synchronized (bufferData1)
                {
                    int i=bufferData1[0];
                    bufferTime[i]=Short.parseShort(f[0]);
                    bufferData1[i]=Short.parseShort(f[1]);
                    bufferData2[i]=Short.parseShort(f[2]);
                    bufferData1[0]=(short)(i==LEN-1 ? 1 : i+1);
                }
            }
        }, 0, 10);
        ServerSocket server=new ServerSocket(Integer.parseInt(args[0]),50,InetAddress.getLoopbackAddress());
        System.out.println("Grabador en "+server.getLocalSocketAddress());
        for(;;)
        {
            try (Socket socket=server.accept())
            {
                DataPlot data;
                synchronized (bufferData1)
                {
                    data=new DataPlot(bufferTime.clone(),bufferData1.clone(),bufferData2.clone());
                }
                ObjectOutputStream out=new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(data);
                out.flush();
            }
            catch (Exception e)
            {
                System.out.println("Error enviando la instantánea "+e);
            }
        }
    }
}
