package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**The MIDlet that starts the program, and the one holder of its program-wide state.*/
public final class App extends MIDlet implements Runnable {
   public static int languageIndex = 0; // 0=English, 1=Hebrew
   public static boolean rightAligned = false;
   public static int screenWidth;
   public static int screenHeight;
   public static Image[] icons; // 0=Collapsed group, 1=Expanded group
   public static Emoticons emoticons;
   public static App state;
   public static SettingsStore settings;
   public static CommandHandler commands;
   public static ItemModel defaultModel;
   public static Session session;
   /**The screen last given to show; the host may switch to it later, so its getCurrent can lag.*/
   public static Displayable shown;
   private static final long startTime = System.currentTimeMillis();
   /**1 while the program runs; 0 ends every command loop.*/
   public volatile int running = 1;

   protected final void startApp() {
      // A later call comes after a pause, when everything is built already.
      if (state != null) {
         show(Display.getDisplay(this).getCurrent());
         return;
      }
      state = this;
      try {
         String locale = System.getProperty("microedition.locale");
         if (locale != null && locale.startsWith("he")) {
            languageIndex = 1;
            rightAligned = true;
         }
         // The screen size is measured on a canvas before any screen is built.
         Canvas c = new Canvas() {
            protected void paint(Graphics g) {}
         };
         screenWidth = c.getWidth();
         screenHeight = c.getHeight();
         icons = new Image[] {Image.createImage("/icons/collapsed.png"),Image.createImage("/icons/expanded.png")};
         emoticons = new Emoticons();
         settings = new SettingsStore();
         settings.load();
         commands = new CommandHandler();
         defaultModel = new ItemModel();
      }
      catch (Exception e) {
         e.printStackTrace();
         end();
         return;
      }
      new Thread(this).start();
   }

   /**Asks the nickname on the first run, signs in behind the wait form, then runs the list and the chat in turn.*/
   public final void run() {
      try {
         if (settings.nickname.length() == 0) {
            StringBuffer sb = new StringBuffer();
            if (new TextInput(Strings.nameLabel[languageIndex],"",32,TextField.ANY).show(sb) != 2) {
               end();
               return;
            }
            settings.nickname = sb.toString();
            settings.save();
         }

         WaitForm wait = new WaitForm(Strings.waitTitle[languageIndex],1000);
         try {
            session = new Session(getAppProperty("Server-URL"),settings.nickname);
         }
         catch (Exception e) {
            alert(e.toString());
            end();
            return;
         }
         MainCanvas list = new MainCanvas(commands);
         ChatCanvas chat = new ChatCanvas(commands);

         // Exit or cancel pressed while the gauge was up ends the program.
         wait.stopGauge();
         if (wait.pollCommand() != 0) {
            end();
            return;
         }
         wait.returnTo = list;
         wait.dismiss();

         while (list.runEventLoop()) {
            show(chat);
            if (!chat.runLoop()) break;
            show(list);
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      end();
   }

   /**Saves the settings, logs out and leaves.*/
   private void end() {
      destroyApp(true);
      notifyDestroyed();
   }

   protected final void pauseApp() {
      settings.save();
   }

   protected final void destroyApp(boolean unconditional) {
      running = 0;
      if (settings != null) settings.save();
      if (session != null && session.isActive()) session.logout();
   }

   public static void show(Displayable d) {
      shown = d;
      Display.getDisplay(state).setCurrent(d);
   }

   /**Shows a modal alert, waits for its dismiss, then shows again the screen that was current.*/
   public static void alert(String text) throws Exception {
      Alert a = new Alert("IMHereLite",text,null,AlertType.INFO);
      a.setTimeout(Alert.FOREVER);
      waitForAlert(a,null);
   }

   /**Asks OK or Cancel and returns true on OK. okFirst makes OK the first, default, command.*/
   public static boolean askConfirm(String text,boolean okFirst) throws Exception {
      Command ok = new Command(Strings.ok[languageIndex],Command.OK,okFirst? 1:2);
      Command cancel = new Command(Strings.cancel[languageIndex],Command.CANCEL,okFirst? 2:1);
      Alert a = new Alert("IMHereLite",text,null,AlertType.CONFIRMATION);
      a.setTimeout(Alert.FOREVER);
      if (okFirst) a.addCommand(ok);
      a.addCommand(cancel);
      if (!okFirst) a.addCommand(ok);
      return waitForAlert(a,ok);
   }

   /**Shows the alert until a command arrives and returns whether it was the given one.*/
   private static boolean waitForAlert(Alert a,Command ok) throws Exception {
      Command c = null;
      Displayable previous = shown;
      a.setCommandListener(commands);
      show(a);
      while (state.running != 0 && (c = commands.nextCommand()) == null) Thread.sleep(100);
      show(previous);
      return c == ok;
   }

   /**Milliseconds since the program started.*/
   public static int now() {
      return (int)(System.currentTimeMillis()-startTime);
   }
}
