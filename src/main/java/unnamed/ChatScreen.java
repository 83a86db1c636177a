package unnamed;

/**The chat's message box, with Send, Cancel and Exit.*/
public final class ChatScreen extends TextInput {
   public ChatScreen(CommandHandler handler,int constraints) {
      super(Strings.messageLabel[App.languageIndex],"",256,constraints);
      this.handler = handler;
      addCommand(exitCommand);
      setCommandListener(handler);
   }

   /**Empties the box.*/
   public final void prepare() {
      setString("");
   }

   public final String inputText() {
      return getString();
   }
}
