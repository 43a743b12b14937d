// Stand-in for the xdc tools' in-process server channel: two queues of objects between a client and the tool that
// a Server runs, and whether the tool has finished.
package xdc.tools;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServerSocket {
    private final BlockingQueue<Object> toServer = new LinkedBlockingQueue<Object>();
    private final BlockingQueue<Object> fromServer = new LinkedBlockingQueue<Object>();
    private final CountDownLatch clientReading = new CountDownLatch(1);
    private volatile boolean done;

    /** Client side: sends obj to the tool. */
    public void giveToServer(Object obj) {
        toServer.add(obj);
    }

    /** Client side: the tool's next reply; null once the tool has finished with nothing left to take. */
    public Object takeFromServer() {
        clientReading.countDown();
        return take(fromServer);
    }

    public boolean isServerDone() {
        return done;
    }

    /** Tool side: the client's next message; null once the server is stopped. */
    public Object takeFromClient() {
        return take(toServer);
    }

    /** Tool side: sends a reply to the client. */
    public void giveToClient(Object obj) {
        fromServer.add(obj);
    }

    /** Tool side: waits until the client first reads from the tool (it is then ready for the tool's calls). */
    public void awaitClient() throws InterruptedException {
        clientReading.await();
    }

    void setServerDone() {
        done = true;
    }

    private Object take(BlockingQueue<Object> q) {
        try {
            for (;;) {
                boolean wasDone = done;
                Object o = q.poll(100, TimeUnit.MILLISECONDS);
                if (o != null || wasDone) {
                    return o;
                }
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
