// Stand-in for Tencent Mars STN (not served): one real TCP long link to the address set. Frames
// are split by the 9-byte header (cmdId 4, flag 1, length 4, big-endian); the first frame after
// the identify packet goes to onLongLinkIdentifyResp, every later one whole to onPush. A link that
// the server drops, or that cannot connect, is tried again every RECONNECT_DELAY_MS while Mars is
// created; it identifies again as on makesureLongLinkConnected.
package com.tencent.mars.stn;

import com.tencent.mars.Mars;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StnLogic {
    public static final int RESP_FAIL_HANDLE_NORMAL = 0;
    public static final int ECHECK_NOW = 1;
    public static final int ECHECK_NEXT = 2;
    /** errType of onTaskEnd: 0 ok, 1 local (no link or req2Buf refused), 2 network write failed. */
    private static final int ERR_OK = 0, ERR_LOCAL = 1, ERR_NETWORK = 2;
    private static final long RECONNECT_DELAY_MS = 1000;

    public interface ICallBack {
        String[] onNewDns(String host);

        void onPush(int cmdid, byte[] data);

        boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect);

        int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect);

        int onTaskEnd(int taskID, Object userContext, int errType, int errCode);

        void trafficData(int send, int recv);

        void reportConnectInfo(int status, int longlinkstatus);

        int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf, ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID);

        boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hashCodeBuffer);

        void requestDoSync();

        String[] requestNetCheckShortLinkHosts();

        boolean isLogoned();

        void reportTaskProfile(String taskString);

        boolean makesureAuthed();
    }

    public static class Task {
        private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
        public int taskID;
        public int cmdID;
        public int channelSelect;
        public boolean limitFlow;
        public boolean limitFrequency;
        public boolean sendOnly;
        public boolean needAuthed;
        public Object userContext;

        public Task() {
            taskID = NEXT_ID.getAndIncrement();
        }
    }

    private static volatile ICallBack callBack;
    private static String host;
    private static int[] ports;
    /** Connects and writes in order: a task started right after the connect waits for it. */
    private static final ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mars-stn-writer");
        t.setDaemon(true);
        return t;
    });
    private static final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private static volatile Socket socket;

    public static void setCallBack(ICallBack cb) {
        callBack = cb;
    }

    public static void setLonglinkSvrAddr(String address, int[] portList) {
        host = address;
        ports = portList;
    }

    /** Connects (off the calling thread) unless the link is up, then sends the identify packet. */
    public static void makesureLongLinkConnected() {
        writer.execute(StnLogic::connect);
    }

    public static void startTask(Task task) {
        tasks.put(task.taskID, task);
        writer.execute(() -> send(task));
    }

    public static void stopTask(int taskID) {
        tasks.remove(taskID);
    }

    public static void clearTask() {
        tasks.clear();
    }

    /** Closes the long link (Mars.onDestroy). */
    public static void reset() {
        tasks.clear();
        close(socket);
    }

    private static void connect() {
        ICallBack cb = callBack;
        if (cb == null || !Mars.isCreated() || host == null || ports == null || ports.length == 0
                || (socket != null && !socket.isClosed())) {
            return;
        }
        Socket s = new Socket();
        try {
            // Only ports[0] is dialled, with a 4-second timeout, and onNewDns is never asked to
            // resolve the host; Mars can also try the other ports in the list.
            s.connect(new InetSocketAddress(host, ports[0]), 4000);
            ByteArrayOutputStream identify = new ByteArrayOutputStream();
            ByteArrayOutputStream hash = new ByteArrayOutputStream();
            if (cb.getLongLinkIdentifyCheckBuffer(identify, hash, new int[1]) == ECHECK_NOW) {
                s.getOutputStream().write(identify.toByteArray());
            }
            socket = s;
            cb.reportConnectInfo(1, 1);
            Thread reader = new Thread(() -> read(s, cb, hash.toByteArray()), "mars-stn-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            close(s);
            cb.reportConnectInfo(0, 0);
            reconnectLater();
        }
    }

    /** The connect finds Mars destroyed (no retry) or the link up (nothing to do) when it runs. */
    private static void reconnectLater() {
        writer.schedule(StnLogic::connect, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static void read(Socket s, ICallBack cb, byte[] hash) {
        boolean dropped = false;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            boolean identified = false;
            while (true) {
                byte[] header = new byte[9];
                in.readFully(header);
                int length = ((header[5] & 0xFF) << 24) | ((header[6] & 0xFF) << 16) | ((header[7] & 0xFF) << 8) | (header[8] & 0xFF);
                byte[] frame = new byte[9 + length];
                System.arraycopy(header, 0, frame, 0, 9);
                in.readFully(frame, 9, length);
                int cmdId = ((header[0] & 0xFF) << 24) | ((header[1] & 0xFF) << 16) | ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                // The first frame is taken as the identify response even when
                // getLongLinkIdentifyCheckBuffer did not return ECHECK_NOW and no identify packet
                // went out; a false result closes the link and, as it is no drop, no reconnect is
                // scheduled.
                if (!identified) {
                    identified = true;
                    if (!cb.onLongLinkIdentifyResp(frame, hash)) {
                        break;
                    }
                } else {
                    // Every later frame goes whole to onPush; buf2Resp is never called, so unlike
                    // Mars no frame is matched to a started task as its response.
                    cb.onPush(cmdId, frame);
                }
            }
        } catch (IOException e) {
            // 连接断开
            dropped = true;
        }
        close(s);
        cb.reportConnectInfo(0, 0);
        if (dropped) {
            reconnectLater();
        }
    }

    private static void send(Task task) {
        ICallBack cb = callBack;
        if (cb == null || tasks.remove(task.taskID) == null) {
            return;
        }
        Socket s = socket;
        if (s == null || s.isClosed()) {
            cb.onTaskEnd(task.taskID, task.userContext, ERR_LOCAL, -1);
            return;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int[] errCode = new int[1];
        if (!cb.req2Buf(task.taskID, task.userContext, buf, errCode, task.channelSelect)) {
            cb.onTaskEnd(task.taskID, task.userContext, ERR_LOCAL, errCode[0]);
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(buf.toByteArray());
            out.flush();
            cb.trafficData(buf.size(), 0);
            // A task that expects a response gets no onTaskEnd after a successful write, and no
            // timeout ends it, unlike Mars, which ends every task.
            if (task.sendOnly) {
                cb.onTaskEnd(task.taskID, task.userContext, ERR_OK, 0);
            }
        } catch (IOException e) {
            close(s);
            cb.onTaskEnd(task.taskID, task.userContext, ERR_NETWORK, -1);
        }
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
