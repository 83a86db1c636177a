/*
 * ImServer - a stand-in for the messaging service used by the Java ME
 * instant-messaging client. The real service can't be had here, so this small
 * plain Java SE program plays its part for development and tests.
 *
 * Start it (Java 17, single-file program, from the project root):
 *     java stubs/ImServer.java PORT ROSTER_FILE
 * e.g. java stubs/ImServer.java 5299 stubs/roster.txt
 * It listens on the loopback address only and prints "ImServer listening on PORT".
 *
 * Wire format: every line, both ways, is one writeUTF/readUTF string of
 * TAB-separated fields.
 * Roster file lines: owner<TAB>group<TAB>contactId<TAB>status (0 accepted, 2 pending).
 * The file is only read at start; all state is kept in memory.
 *
 * Requests: LOGIN nick | LIST | MSG to text | STATUS text | INFO contactId |
 *           ACCEPT contactId name message pickedId | DELETE contactId | LOGOUT
 * Replies:  ROSTER, ITEM group contactId name status (per entry) |
 *           MSG from text | INFO contactId text
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class ImServer {
    /** One roster entry: owner's contact contactId in group. */
    static class Entry {
        final String owner, id;
        String group, name = "", message = "";
        int status;
        Entry(String owner, String group, String id, int status) {
            this.owner = owner; this.group = group; this.id = id; this.status = status;
        }
    }

    // Shared state, all guarded by LOCK.
    static final Object LOCK = new Object();
    static final List<Entry> roster = new ArrayList<>();
    static final Map<String, Client> online = new HashMap<>();
    static final Map<String, List<String>> offline = new HashMap<>();
    static final Map<String, String> statusText = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) continue;
            String[] f = line.split("\t", 4);
            roster.add(new Entry(f[0], f[1], f[2], Integer.parseInt(f[3].trim())));
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("ImServer listening on " + port);
        System.out.flush();
        while (true) {
            Socket s = server.accept();
            new Thread(new Client(s), "client-" + s.getPort()).start();
        }
    }

    static class Client implements Runnable {
        final Socket socket;
        DataOutputStream out;
        String nick;

        Client(Socket socket) { this.socket = socket; }

        /** Writes one line; synchronized since other clients' threads relay to us. */
        void send(String... fields) throws IOException {
            synchronized (out) {
                out.writeUTF(String.join("\t", fields));
                out.flush();
            }
        }

        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                while (true) {
                    String line = in.readUTF();
                    String cmd = line.split("\t", 2)[0];
                    if (cmd.equals("LOGOUT")) break;
                    synchronized (LOCK) { handle(cmd, line); }
                }
            } catch (EOFException | SocketException e) {
                // client went away
            } catch (IOException e) {
                System.err.println("ImServer: " + e);
            } finally {
                synchronized (LOCK) {
                    if (nick != null && online.get(nick) == this) online.remove(nick);
                }
            }
        }

        /** Splits line into exactly n fields (the last keeps any tabs), padding with "". */
        static String[] fields(String line, int n) {
            String[] f = Arrays.copyOf(line.split("\t", n), n);
            for (int i = 0; i < n; i++) if (f[i] == null) f[i] = "";
            return f;
        }

        /** Called with LOCK held. */
        void handle(String cmd, String line) throws IOException {
            if (cmd.equals("LOGIN")) {
                nick = fields(line, 2)[1];
                online.put(nick, this);
                sendRoster();
                List<String> kept = offline.remove(nick);
                if (kept != null) for (String m : kept) send(m);
                return;
            }
            switch (cmd) {
                case "LIST": sendRoster(); break;
                case "MSG": {
                    String[] f = fields(line, 3);
                    String msg = String.join("\t", "MSG", nick, f[2]);
                    Client to = online.get(f[1]);
                    if (to != null) to.send(msg);
                    else offline.computeIfAbsent(f[1], k -> new ArrayList<>()).add(msg);
                    break;
                }
                case "STATUS": statusText.put(nick, fields(line, 2)[1]); break;
                case "INFO": {
                    String id = fields(line, 2)[1];
                    Entry e = find(nick, id);
                    String text = (e == null || e.name.isEmpty()) ? id : e.name;
                    if (e != null && !e.message.isEmpty()) text += " - " + e.message;
                    String st = statusText.getOrDefault(id, "");
                    if (!st.isEmpty()) text += " - " + st;
                    send("INFO", id, text);
                    break;
                }
                case "ACCEPT": {
                    String[] f = fields(line, 5);
                    Entry e = find(nick, f[1]);
                    if (e != null) {
                        e.status = 0;
                        e.name = f[2].isEmpty() ? f[1] : f[2];
                        e.message = f[3];
                        Entry picked = f[4].isEmpty() ? null : find(nick, f[4]);
                        if (picked != null) e.group = picked.group;
                    }
                    sendRoster();
                    break;
                }
                case "DELETE": {
                    Entry e = find(nick, fields(line, 2)[1]);
                    if (e != null) roster.remove(e);
                    break;
                }
                default: break; // unknown requests are ignored
            }
        }

        void sendRoster() throws IOException {
            send("ROSTER");
            for (Entry e : roster)
                if (e.owner.equals(nick))
                    send("ITEM", e.group, e.id, e.name.isEmpty() ? e.id : e.name, String.valueOf(e.status));
        }

        static Entry find(String owner, String id) {
            for (Entry e : roster) if (e.owner.equals(owner) && e.id.equals(id)) return e;
            return null;
        }
    }
}
