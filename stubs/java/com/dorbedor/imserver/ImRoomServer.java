// Stand-in for the IM room server (not to be had): a plain-Java TCP server on 127.0.0.1 speaking
// the long link's frames (9-byte header: cmdId 4, flag 1, length 4, big-endian; JSON body).
// 101 login answers 2104 with token and userId, else 2103; 700000/700001/700002 (enter, change,
// leave room) answer +200, or +500 without roomId; 301001 answers 301200 to a member of the room
// (else 301500) and passes the message on to the room's other connections; another command R
// answers R+1 when RespSuccCmdID holds R+1. Start: main(port); a line "drop" on stdin drops all
// connections (the app then reconnects).
package com.dorbedor.imserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbedor.im.constant.RespSuccCmdID;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImRoomServer implements Closeable {
    private final ServerSocket serverSocket;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Set<Integer> succCmdIds = new HashSet<>();

    public ImRoomServer(int port) throws IOException {
        for (Field field : RespSuccCmdID.class.getFields()) {
            try {
                succCmdIds.add(field.getInt(null));
            } catch (IllegalAccessException ignored) {
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "im-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Drops every connection, as a server restart or a network loss does. */
    public void dropConnections() {
        for (Conn conn : conns) {
            conn.close();
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        dropConnections();
    }

    private void accept() {
        try {
            while (true) {
                Conn conn = new Conn(serverSocket.accept());
                conns.add(conn);
                Thread t = new Thread(conn::serve, "im-server-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // 服务关闭
        }
    }

    private class Conn {
        private final Socket socket;
        private final DataOutputStream out;
        private final Set<String> rooms = new HashSet<>();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int cmdId = in.readInt();
                    in.readByte();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    handle(cmdId, JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                // 连接断开
            }
            close();
        }

        private void handle(int cmdId, JSONObject req) throws IOException {
            if (req == null) {
                req = new JSONObject();
            }
            String roomId = req.getString("roomId");
            boolean hasRoom = roomId != null && !roomId.isEmpty();
            if (cmdId == 101) {
                boolean ok = !isEmpty(req.getString("token")) && !isEmpty(req.getString("userId"));
                answer(ok ? 2104 : 2103, req, ok ? "login success" : "token or userId missing");
            } else if (cmdId >= 700000 && cmdId <= 700002) {
                synchronized (rooms) {
                    if (hasRoom && cmdId == 700001) {
                        rooms.clear();
                    }
                    if (hasRoom && cmdId == 700002) {
                        rooms.remove(roomId);
                    } else if (hasRoom) {
                        rooms.add(roomId);
                    }
                }
                answer(cmdId + (hasRoom ? 200 : 500), req, hasRoom ? "ok" : "roomId missing");
            } else if (cmdId == 301001) {
                boolean member;
                synchronized (rooms) {
                    member = hasRoom && rooms.contains(roomId);
                }
                answer(member ? 301200 : 301500, req, member ? "ok" : "not in room");
                if (member) {
                    byte[] frame = frame(cmdId, req.toJSONString());
                    for (Conn other : conns) {
                        if (other != this && other.inRoom(roomId)) {
                            other.write(frame);
                        }
                    }
                }
            } else if (succCmdIds.contains(cmdId + 1)) {
                answer(cmdId + 1, req, "ok");
            }
        }

        private boolean inRoom(String roomId) {
            synchronized (rooms) {
                return rooms.contains(roomId);
            }
        }

        private void answer(int cmdId, JSONObject req, String message) throws IOException {
            JSONObject resp = new JSONObject();
            resp.put("msgId", req.getString("msgId"));
            resp.put("message", message);
            write(frame(cmdId, resp.toJSONString()));
        }

        private void write(byte[] frame) throws IOException {
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] frame(int cmdId, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[9 + body.length];
        for (int i = 0; i < 4; i++) {
            frame[i] = (byte) (cmdId >>> (24 - 8 * i));
            frame[5 + i] = (byte) (body.length >>> (24 - 8 * i));
        }
        System.arraycopy(body, 0, frame, 9, body.length);
        return frame;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ImRoomServer server = new ImRoomServer(Integer.parseInt(args[0]));
        System.out.println("IM room server on 127.0.0.1:" + server.getPort() + " (type \"drop\" to drop all connections)");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
            if ("drop".equals(line.trim())) {
                server.dropConnections();
            }
        }
        // stdin closed (started in the background): serve on
        synchronized (server) {
            server.wait();
        }
    }
}
