package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

/**Alert naming the contact of the open chat, with OK and Exit.*/
public final class ConfirmAlert extends Alert {
   private final Command okCommand = new Command(Strings.ok[App.languageIndex],Command.OK,1);
   private final Command exitCommand = new Command(Strings.exitLabel[App.languageIndex],Command.EXIT,2);
   private CommandHandler handler;
   private FileItem chat = App.session.currentChat;
   public FileItem contact = null;

   public ConfirmAlert(CommandHandler handler,boolean confirmation) {
      super("IMHereLite");
      this.handler = handler;
      setString(chat != null? chat.name:"IMHereLite");
      setType(confirmation? AlertType.CONFIRMATION:AlertType.INFO);
      setTimeout(Alert.FOREVER);
      addCommand(okCommand);
      addCommand(exitCommand);
      setCommandListener(handler);
   }

   /**Shows the alert and waits: OK takes the open chat's contact and gives true; Exit or a stop give false.*/
   public final boolean confirm() throws Exception {
      App.show(this);
      while (App.state.running != 0) {
         Command c = handler.nextCommand();
         if (c == exitCommand) return false;
         if (c == okCommand) {
            contact = chat;
            return true;
         }
         Thread.sleep(100);
      }
      return false;
   }
}
