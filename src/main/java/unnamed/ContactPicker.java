package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**Implicit list of the saved contact names, with Back and Exit.*/
public final class ContactPicker extends List {
   private final Command backCommand = new Command(Strings.back[App.languageIndex],Command.BACK,1);
   private final Command exitCommand = new Command(Strings.exitLabel[App.languageIndex],Command.EXIT,2);
   private CommandHandler handler;

   public ContactPicker(CommandHandler handler,SettingsStore settings) {
      super(Strings.add[App.languageIndex],List.IMPLICIT);
      this.handler = handler;
      for (int index=0;index<settings.savedItems.size();++index) append((String)settings.savedItems.elementAt(index),null);
      addCommand(backCommand);
      addCommand(exitCommand);
      setCommandListener(handler);
   }

   /**Shows the list and waits: 0 on exit or stop, 1 when a name is picked, 2 on back.*/
   public final int run() throws Exception {
      App.show(this);
      while (App.state.running != 0) {
         Command c = handler.nextCommand();
         if (c == exitCommand) return 0;
         if (c == List.SELECT_COMMAND && getSelectedIndex() >= 0) return 1;
         if (c == backCommand) return 2;
         Thread.sleep(100);
      }
      return 0;
   }

   public final String selectedName() {
      return getString(getSelectedIndex());
   }
}
