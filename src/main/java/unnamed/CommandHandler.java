package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**Keeps the last command given, for the command loops to pick up. One slot, like the canvases' pendingKey.*/
public final class CommandHandler implements CommandListener {
   private Command lastCommand = null;

   public final synchronized void commandAction(Command c,Displayable d) {
      lastCommand = c;
   }

   /**Returns the waiting command and clears it, or null when none waits.*/
   public final synchronized Command nextCommand() {
      Command result = lastCommand;
      lastCommand = null;
      return result;
   }
}
