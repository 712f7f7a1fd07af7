/*
 * Listens only on the loopback address, so a client must connect from the same machine. It keeps
 * queues, logins and the delivered record in this object's memory, so queued messages last only
 * while it runs, unlike a push server reachable over the network.
 */
package stubs.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the push server ("push.example", TCP, port 8090 by default: com.qihoo.haosou.c.PushClient).
 * Framing as com.qihoo.haosou.c.PacketReader/PushPacket: big-endian
 * {@code short type | short paramsLen | int msgsLen | params "k:v\n.." | {long id | int len | body}*}.
 * The client logs in with params session ("uid@appKey") and interval; the server then sends the
 * messages queued for that uid (or an empty packet as heartbeat once per interval) and waits for
 * the client's ack (an empty packet) before the next one. Acked messages count as delivered;
 * unacked ones are queued again.
 */
class PushServer {

    static final class Message {
        final long id;
        final String body;

        Message(long id, String body) {
            this.id = id;
            this.body = body;
        }
    }

    private final ServerSocket server;
    private final Map<String, LinkedBlockingDeque<Message>> queues = new ConcurrentHashMap<>();
    private final Map<String, List<String>> delivered = new ConcurrentHashMap<>();
    private final List<String> sessions = new CopyOnWriteArrayList<>();
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    PushServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "push-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void queue(String uid, Message m) {
        queues.computeIfAbsent(uid, k -> new LinkedBlockingDeque<>()).add(m);
    }

    List<String> delivered(String uid) {
        return new ArrayList<>(delivered.getOrDefault(uid, new ArrayList<>()));
    }

    List<String> sessions() {
        return new ArrayList<>(sessions);
    }

    void close() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "push-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            s.setSoTimeout(60000);
            short type = in.readShort();
            Map<String, String> login = readParams(in);
            String session = login.getOrDefault("session", "");
            String uid = session.contains("@") ? session.substring(0, session.indexOf('@')) : session;
            int interval = 300;
            try {
                interval = Math.max(1, Integer.parseInt(login.getOrDefault("interval", "300").trim()));
            } catch (NumberFormatException ignored) {
            }
            sessions.add(session);
            LinkedBlockingDeque<Message> q = queues.computeIfAbsent(uid, k -> new LinkedBlockingDeque<>());
            while (running) {
                List<Message> batch = new ArrayList<>();
                Message first = q.poll(interval, TimeUnit.SECONDS);
                if (first != null) {
                    batch.add(first);
                    q.drainTo(batch);
                }
                try {
                    write(out, type, batch);
                    in.readShort();
                    readParams(in); // the ack: an empty packet of the same type
                } catch (IOException e) {
                    for (int i = batch.size() - 1; i >= 0; i--) {
                        q.addFirst(batch.get(i));
                    }
                    throw e;
                }
                for (Message m : batch) {
                    delivered.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(m.body);
                }
            }
        } catch (SocketTimeoutException | InterruptedException e) {
            // silent client or stop: drop the session
        } catch (IOException e) {
            // client gone
        } finally {
            open.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads the rest of a packet after its type: lengths, params and (skipped) messages. */
    private static Map<String, String> readParams(DataInputStream in) throws IOException {
        int paramsLen = in.readUnsignedShort();
        int msgsLen = in.readInt();
        if (msgsLen < 0 || paramsLen + msgsLen > 1048576) {
            throw new IOException("bad packet");
        }
        byte[] params = new byte[paramsLen];
        in.readFully(params);
        in.readFully(new byte[msgsLen]);
        Map<String, String> map = new ConcurrentHashMap<>();
        for (String line : new String(params, StandardCharsets.UTF_8).split("\n")) {
            int c = line.indexOf(':');
            if (c > 0) {
                map.put(line.substring(0, c), line.substring(c + 1));
            }
        }
        return map;
    }

    private static void write(DataOutputStream out, short type, List<Message> batch) throws IOException {
        int len = 0;
        List<byte[]> bodies = new ArrayList<>();
        for (Message m : batch) {
            byte[] b = m.body.getBytes(StandardCharsets.UTF_8);
            bodies.add(b);
            len += 12 + b.length;
        }
        out.writeShort(type);
        out.writeShort(0);
        out.writeInt(len);
        for (int i = 0; i < batch.size(); i++) {
            out.writeLong(batch.get(i).id);
            out.writeInt(bodies.get(i).length);
            out.write(bodies.get(i));
        }
        out.flush();
    }
}
