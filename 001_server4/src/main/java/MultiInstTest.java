/*
 * Starts two servers on the xdc.rov.server entry point, each with the same leading argument
 * followed by a program file and its dump file, then sends the same command to each and prints the
 * replies.
 */
import xdc.tools.Server;

public class MultiInstTest
{
    public static void main(String[] args)
    {
        String[] serverArgs;
        System.out.println("Creating and starting server 1");
        
        serverArgs = new String[]{"3", "V:\\cmcc\\avala-h03x\\src\\ti\\sysbios\\knl\\tests\\debug\\TaskTest1.x64", "V:\\cmcc\\avala-h03x\\src\\ti\\sysbios\\knl\\tests\\debug\\TaskTest1.x64_dump.xml"};
        Server server = new Server("xdc.rov.server", serverArgs);
        server.start();
        
        System.out.println("Waiting 15 seconds....");
        
        try
        {
            // The fixed 15-second pause lets the first server run before the second is created; no
            // readiness check is made.
            Thread.sleep(15000);
        }
        catch(Exception e){e.printStackTrace();}
        
        System.out.println("...Done waiting");
        
        System.out.println("Creating and starting server 2");
        serverArgs = new String[]{"3", "V:\\cmcc\\avala-h03x\\src\\ti\\sysbios\\ipc\\tests\\debug\\SemaphoreTest3.x64", "V:\\cmcc\\avala-h03x\\src\\ti\\sysbios\\ipc\\tests\\debug\\SemaphoreTest3.x64_dump.xml"};
        Server server1 = new Server("xdc.rov.server", serverArgs);
        server1.start();
        
        String response = "";
        
        // Each write is followed at once by read on the same server, so the first reply is printed
        // before the second server gets its command.
        server.write("m ti.sysbios.ipc.Semaphore Basic");
        response = server.read();
        System.out.println("Response from server 1: \n" + response);
        
        server1.write("m ti.sysbios.ipc.Semaphore Basic");
        response = server1.read();
        System.out.println("Response from server 2: \n" + response);
    }
}
