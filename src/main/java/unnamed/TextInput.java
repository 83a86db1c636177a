package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**Text box with Send and Cancel.*/
public class TextInput extends TextBox {
   protected final Command sendCommand = new Command(Strings.send[App.languageIndex],Command.OK,1);
   protected final Command cancelCommand = new Command(Strings.cancel[App.languageIndex],Command.CANCEL,2);
   protected final Command exitCommand = new Command(Strings.exitLabel[App.languageIndex],Command.EXIT,3);
   protected CommandHandler handler = App.commands;

   public TextInput(String title,String text,int maxSize,int constraints) {
      super(title,text,maxSize,constraints);
      addCommand(sendCommand);
      addCommand(cancelCommand);
      setCommandListener(handler);
   }

   /**Shows the box until Send (2, the text put into sb) or Cancel (1); 0 when the program stops. The screen shown before comes back.*/
   public final int show(StringBuffer sb) throws Exception {
      Displayable previous = App.shown;
      App.show(this);
      int result = run();
      if (result == 2) sb.append(getString());
      if (previous != null) App.show(previous);
      return result;
   }

   /**Waits on the handler: 0 on exit or stop, 1 on cancel, 2 on send.*/
   public final int run() throws Exception {
      while (App.state.running != 0) {
         Command c = handler.nextCommand();
         if (c == exitCommand) return 0;
         if (c == cancelCommand) return 1;
         if (c == sendCommand) return 2;
         Thread.sleep(100);
      }
      return 0;
   }
}
