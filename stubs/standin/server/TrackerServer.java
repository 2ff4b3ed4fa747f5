// Stand-in for the tracker platform's command server (tcp.example / server.example, port 7100),
// which commands the GPS devices and is not rebuilt. It reads the app's frames (0x03, cmd, 4-byte
// big-endian body length, protobuf body; see net/SecondRequestPackage), decodes the request of that
// cmd, and answers with the reply message computed from the request and a small in-memory store
// loaded from the plain data file beside it (tracker-data.json). Tests and the start command run it
// in-process at the address the hosts file gives tcp.example (127.0.0.1).
package standin.server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TrackerServer {
    public static final int PORT = 7100;

    private final ServerSocket serverSocket;
    public final TrackerStore store;
    public final TrackerHandlers handlers;

    public TrackerServer(TrackerStore store) throws IOException {
        this.store = store;
        this.handlers = new TrackerHandlers(store);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("tcp.example"), PORT));
        Thread accept = new Thread(this::acceptLoop, "tracker-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server on the data file in the repository. */
    public static TrackerServer start() throws IOException {
        return new TrackerServer(TrackerStore.load(TrackerStore.DEFAULT_FILE));
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "tracker-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers frames until the app closes the connection; the app closes it after each reply. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int head = in.read();
                if (head < 0) {
                    return;
                }
                int cmd = in.readUnsignedByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (head != 0x03) {
                    return;
                }
                byte[] reply = handlers.handle(cmd, body);
                if (reply == null) {
                    continue;
                }
                byte[] frame = new byte[reply.length + 6];
                frame[0] = 0x03;
                frame[1] = (byte) cmd;
                frame[2] = (byte) (reply.length >>> 24);
                frame[3] = (byte) (reply.length >>> 16);
                frame[4] = (byte) (reply.length >>> 8);
                frame[5] = (byte) reply.length;
                System.arraycopy(reply, 0, frame, 6, reply.length);
                out.write(frame);
                out.flush();
            }
        } catch (EOFException e) {
            // the app closed the connection
        } catch (IOException e) {
            // connection dropped
        }
    }
}
