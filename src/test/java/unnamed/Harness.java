package unnamed;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the service stand-in and the program in MicroEmulator's headless host, one JVM for all tests. */
final class Harness {
   static int port;
   static File jad;
   private static Process server;

   /** Starts the stand-in once, then the program signed in as alice unless it already runs. */
   static synchronized void signedIn() throws Exception {
      if (server == null) startServer();
      if (App.state == null || App.state.running == 0) {
         launch("memory");
         typeNickname("alice");
      }
      waitFor("the list", () -> current() instanceof MainCanvas);
      paint((MainCanvas) current()); // its commands come with its first paint
   }

   /** A new stand-in with the sample roster, and the program signed in to it as alice. */
   static synchronized void fresh() throws Exception {
      if (App.state != null && App.state.running != 0) {
         App.state.destroyApp(true);
         waitFor("the end", () -> programThread() == null);
      }
      if (server != null) server.destroy();
      startServer();
      signedIn();
   }

   private static void startServer() throws Exception {
      try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
      server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "stubs/ImServer.java", "" + port, "stubs/roster.txt").redirectErrorStream(true).start();
      Process p = server;
      Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
      String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
      if (line == null || !line.startsWith("ImServer listening")) throw new IllegalStateException("stand-in: " + line);
      jad = new File("target/test.jad");
      Files.write(jad.toPath(), new String(Files.readAllBytes(Paths.get("IMHereLite.jad")), "UTF-8")
            .replace("5222", "" + port).getBytes("UTF-8"));
   }

   /** Starts the program again, as a new VM on the phone would (its statics cleared). */
   static void launch(String rms) throws Exception {
      Thread.sleep(500); // lets a program that ended finish its notifyDestroyed first
      App.state = null;
      App.session = null;
      App.shown = null;
      App.languageIndex = 0;
      App.rightAligned = false;
      Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "unnamed.App", "--propertiesjad", jad.getPath()});
      waitFor("the start", () -> App.state != null && current() != null);
   }

   static void typeNickname(String nick) throws Exception {
      waitFor("the nickname box", () -> current() instanceof TextInput);
      ((TextInput) current()).setString(nick);
      press(current(), Strings.send[App.languageIndex]);
   }

   /** The screen shown; asks no Display of its own, which would race the program's first one. */
   static Displayable current() {
      if (App.state == null || MIDletBridge.getMIDletContext(App.state) == null) return null;
      DisplayAccess d = MIDletBridge.getMIDletAccess(App.state).getDisplayAccess();
      return d == null ? null : d.getCurrent();
   }

   /** The labels of the commands the screen shows, sorted. */
   static String commands(Displayable screen) throws Exception {
      TreeSet<String> labels = new TreeSet<>();
      for (Command c : commandList(screen)) labels.add(c.getLabel());
      return String.join(";", labels);
   }

   private static Vector<Command> commandList(Displayable screen) throws Exception {
      Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      @SuppressWarnings("unchecked")
      Vector<Command> result = (Vector<Command>) m.invoke(screen);
      return result;
   }

   /** The user picks the command of that label among those the screen shows. */
   static void press(Displayable screen, String label) throws Exception {
      for (Command c : commandList(screen)) {
         if (c.getLabel().equals(label)) {
            App.commands.commandAction(c, screen);
            return;
         }
      }
      throw new AssertionError("no command " + label + " on " + screen + ": " + commands(screen));
   }

   /** Waits for a screen of that class and picks a command on it. */
   static Displayable pressOn(Class<?> screen, String label) throws Exception {
      waitFor(screen.getSimpleName(), () -> screen.isInstance(current()));
      Displayable d = current();
      press(d, label);
      return d;
   }

   /** The text of the chat view, its lines joined by '|', color markers left out. */
   static String chatText() throws Exception {
      StringBuilder sb = new StringBuilder();
      for (Object line : (Vector<?>) field(field(App.session.canvas, "view"), "lines")) {
         sb.append(sb.length() > 0 ? "|" : "").append(line.toString().replace("\uffff", "").replace("\ufffe", ""));
      }
      return sb.toString();
   }

   static Object field(Object o, String name) throws Exception {
      for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
         } catch (NoSuchFieldException e) { /* look in the superclass */ }
      }
      throw new NoSuchFieldException(name);
   }

   /** The user presses a key on the canvas; returns once its loop has acted on it and it is painted again. */
   static void key(javax.microedition.lcdui.Canvas c, int gameAction) throws Exception {
      c.getClass().getMethod("keyPressed", int.class).invoke(c, c.getKeyCode(gameAction));
      waitFor("the key", () -> ((Integer) field(c, "pendingKey")) == 9999);
      // The pass that took the key has ended once the program's thread sleeps again.
      waitFor("one pass of the loop", () -> programThread() == null || programThread().getState() == Thread.State.TIMED_WAITING);
      paint(c);
   }

   /** The thread that runs App.run, or null once it has ended. */
   static Thread programThread() {
      for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
         StackTraceElement[] s = e.getValue();
         if (s.length > 0 && s[s.length - 1].toString().contains("unnamed.App.run")) return e.getKey();
      }
      return null;
   }

   /** From the fresh list, opens the chat with bob. */
   static ChatCanvas openBob() throws Exception {
      MainCanvas list = (MainCanvas) current();
      key(list, javax.microedition.lcdui.Canvas.FIRE);
      key(list, javax.microedition.lcdui.Canvas.UP);
      key(list, javax.microedition.lcdui.Canvas.FIRE);
      waitFor("the chat", () -> current() instanceof ChatCanvas);
      return (ChatCanvas) current();
   }

   /** Paints the canvas on the host's event thread, after the paints it has queued, and returns the picture. */
   static Image paint(javax.microedition.lcdui.Canvas c) throws Exception {
      Image img = Image.createImage(App.screenWidth, App.screenHeight);
      Throwable[] failure = new Throwable[1];
      CountDownLatch done = new CountDownLatch(1);
      MIDletBridge.getMIDletAccess(App.state).getDisplayAccess().getDisplay().callSerially(() -> {
         try {
            c.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(c, img.getGraphics());
         } catch (Throwable t) {
            failure[0] = t;
         }
         done.countDown();
      });
      if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("no paint");
      if (failure[0] != null) throw new AssertionError("paint", failure[0]);
      return img;
   }

   static int pixel(Image img, int x, int y) {
      int[] rgb = new int[1];
      img.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }

   static void waitFor(String what, Callable<Boolean> condition) throws Exception {
      long end = System.currentTimeMillis() + 10000;
      while (!condition.call()) {
         if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + ", showing " + current());
         Thread.sleep(50);
      }
   }

   /** Another user of the service, speaking its protocol directly. */
   static final class Peer implements AutoCloseable {
      final Socket socket;
      final DataInputStream in;
      final DataOutputStream out;

      Peer(String nick) throws Exception {
         socket = new Socket(InetAddress.getLoopbackAddress(), port);
         socket.setSoTimeout(10000);
         in = new DataInputStream(socket.getInputStream());
         out = new DataOutputStream(socket.getOutputStream());
         send("LOGIN\t" + nick);
      }

      void send(String line) throws Exception {
         out.writeUTF(line);
         out.flush();
      }

      /** Reads lines until one starts with the prefix. */
      String expect(String prefix) throws Exception {
         for (;;) {
            String line = in.readUTF();
            if (line.startsWith(prefix)) return line;
         }
      }

      public void close() throws Exception {
         send("LOGOUT");
         socket.close();
      }
   }
}
