/*
 * Starts one server on the xdc.rov.server entry point with two fixed arguments, waits half a
 * second, sends one command and prints the reply.
 */
import xdc.tools.Server;

public class ServerTest
{
    public static void main(String[] args)
    {
        String[] serverArgs = {"hello", "world"};
        String response = "";
        Server server = new Server("xdc.rov.server", serverArgs);
        server.start();
        
        try
        {
            Thread.sleep(500);
        }
        catch(Exception e){e.printStackTrace();}
        
        System.out.println("Server Started");
        
        server.write("lm");
        response = server.read();
        System.out.println("Response: \n" + response);
    }
}
