// Stand-in for the xdc tools' server launcher: runs the tool named by its package (e.g. "xdc.rov.server") in this
// JVM on its own thread. The tool is the class <package>.Main implementing Server.Tool; it talks to the client
// through the ServerSocket (write/read carry text lines). A tool that can't be found or that throws ends the
// server, and read() then returns null.
package xdc.tools;

import java.util.Properties;

public class Server {

    /** An in-process tool. */
    public interface Tool {
        void run(Server server) throws Exception;
    }

    private final String pkg;
    private final String[] args;
    private final ServerSocket socket;
    private final Properties props;
    private final Class<?>[] classes;
    private Thread thread;
    private boolean debug;

    public Server(String pkg, String[] args) {
        this(pkg, args, new ServerSocket(), System.getProperties(), new Class<?>[0]);
    }

    public Server(String pkg, String[] args, ServerSocket socket, Properties props, Class<?>[] classes) {
        this.pkg = pkg;
        this.args = args;
        this.socket = socket;
        this.props = props;
        this.classes = classes;
    }

    public void start() {
        thread = new Thread(() -> {
            try {
                Tool tool = (Tool) Class.forName(pkg + ".Main").getDeclaredConstructor().newInstance();
                tool.run(this);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            finally {
                socket.setServerDone();
            }
        }, pkg);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        socket.setServerDone();
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Sends a command line to the tool. */
    public void write(String line) {
        socket.giveToServer(line);
    }

    /** The tool's next reply, or null if the tool has ended. */
    public String read() {
        Object o = socket.takeFromServer();
        return o == null ? null : o.toString();
    }

    public ServerSocket getSocket() {
        return socket;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public String[] getArgs() {
        return args;
    }

    public Properties getProperties() {
        return props;
    }

    /** The classes the client passed for the tool to use. */
    public Class<?>[] getClasses() {
        return classes;
    }
}
