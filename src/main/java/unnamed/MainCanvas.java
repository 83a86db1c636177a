package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**Main screen providing the user interface for overall operation of the program.*/
public final class MainCanvas extends Canvas {
   private int canvasWidth;
   private int canvasHeight;
   private ItemList list;
   private ItemModel model = App.defaultModel;
   private final Command openCommand = new Command(Strings.openLabel[App.languageIndex],Command.OK,1);
   private final Command acceptCommand = new Command(Strings.acceptLabel[App.languageIndex],Command.SCREEN,2);
   private final Command infoCommand = new Command(Strings.infoLabel[App.languageIndex],Command.SCREEN,4);
   private final Command expandCommand = new Command(Strings.expandLabel[App.languageIndex],Command.OK,1);
   private final Command collapseCommand = new Command(Strings.collapseLabel[App.languageIndex],Command.OK,1);
   private final Command exitCommand = new Command(Strings.exitLabel[App.languageIndex],Command.EXIT,7);
   private final Command detailsCommand = new Command(Strings.detailsLabel[App.languageIndex],Command.SCREEN,3);
   private final Command deleteCommand = new Command(Strings.deleteLabel[App.languageIndex],Command.SCREEN,6);
   private final Command inputCommand = new Command(Strings.inputLabel[App.languageIndex],Command.SCREEN,5);
   private final Command showPendingCommand = new Command(Strings.showPendingLabel[App.languageIndex],Command.SCREEN,7);
   private final Command showUnreadCommand = new Command(Strings.showUnreadLabel[App.languageIndex],Command.SCREEN,8);
   private final Command minimizeCommand = new Command("Minimize",Command.SCREEN,9);
   private Command defaultCommand = null;
   private boolean showAllItems = true; // True=Show the items grouped, False=Show only the items that are not pending
   private CommandList activeCommands = new CommandList(); // Current list of commands determined by the list item that is selected
   private CommandList shownCommands = new CommandList(); // List of commands set into the MIDP command system
   private CommandHandler commandListener;
   /**
    * Written by the key callbacks and read by runEventLoop on another thread, hence volatile. 9999
    * means no key is waiting. There is only one slot, so a second key before the next poll
    * replaces the first.
    */
   private volatile int pendingKey = 9999;

   /** Constructor creates the canvas and puts the list on it.*/
   public MainCanvas(CommandHandler cl) throws Exception {
      commandListener = cl;
      canvasWidth = App.screenWidth;
      canvasHeight = App.screenHeight;
      defaultCommand = null;
      buildList();
      this.setCommandListener(cl);
   }

   /**Constructs the item list according to the rules in effect for listing items.*/
   private synchronized void buildList() throws Exception {
      int index;
      FileItem item;
      GroupItem group;

      // Every rebuild starts a new list, so expanded groups and the cursor position are not
      // carried over.
      list=new ItemList(false,canvasHeight);

      if (showAllItems) {
         for(index=0;index<model.items.size();++index) {
            group=(GroupItem)model.items.elementAt(index);
            // Groups go in collapsed because the new list holds no child rows. Groups without
            // children are left out.
            group.setState(100); // Collapsed
            if (group.children.size()>0) list.add(group);
         }
      }
      else {
         // Unread mode lists file items flat, without group rows, and skips pending items (status
         // 2).
         for(index=0;index<model.itemCount();++index) {
            item=model.itemAt(index);
            if (item.status!=2) list.add(item); // 2=Pending
         }
      }
   }

   /**Regenerates the MIDP command list.*/
   private synchronized void updateCommands() {
      // This runs on every paint. defaultCommand is cleared so FIRE only triggers the command
      // chosen for the item now under the cursor.
      activeCommands.removeAllElements();
      defaultCommand = null;

      if (currentItem()!=null) {
         if (currentItem().getKind()==0) { // Group
            addGroupCommands((GroupItem)currentItem());
         }
         else {
            addItemCommands((FileItem)currentItem());
         }

         // Commands that can apply to a group or a file item
         if (App.session.currentChat!=null) activeCommands.addElement(detailsCommand);
      }

      // Always-available commands
      activeCommands.addElement(inputCommand);
      activeCommands.addElement(infoCommand);
      activeCommands.addElement(exitCommand);
      // The toggle offers the opposite view: in grouped mode it shows the command that switches to
      // unread-only.
      activeCommands.addElement(showAllItems? showUnreadCommand:showPendingCommand);

      // Commands are swapped in the MIDP system only when the set changes, since paint calls this
      // on every repaint.
      if (!activeCommands.sameAs(shownCommands)) {
         int index;
         for(index=0;index<shownCommands.size();++index) removeCommand((Command)shownCommands.elementAt(index));
         for(index=0;index<activeCommands.size();++index) addCommand((Command)activeCommands.elementAt(index));
         shownCommands.copyFrom(activeCommands);
      }
   }

   private void addGroupCommands(GroupItem group) {
      if (group.state==101) { // Expanded
         defaultCommand = collapseCommand;
         activeCommands.addElement(collapseCommand);
      }
      else {
         defaultCommand = expandCommand;
         activeCommands.addElement(expandCommand);
      }
   }

   private void addItemCommands(FileItem item) {
      // A pending item (status 2) cannot be opened, so accept becomes the FIRE default. Accept and
      // delete are offered either way.
      if (item.status!=2) {
         defaultCommand = openCommand;
         activeCommands.addElement(openCommand);
      }
      else {
         defaultCommand = acceptCommand;
      }
      activeCommands.addElement(acceptCommand);
      activeCommands.addElement(deleteCommand);
   }

   /**Returns the currently active list widget as a ListItem object to provide the caller with access to its functions.*/
   private ListItem currentItem() {
      return (ListItem)list.current();
   }

   /**Opens the group currently under the cursor.*/
   private synchronized void expandGroup() throws Exception {
      ListItem obj;
      GroupItem group;
      int index;
      obj=(ListItem)list.current();
      // Only a collapsed group expands, and the cursor steps down after each inserted child. In
      // unread mode pending children are skipped.
      if (obj.getState()==100) {
         group=(GroupItem)obj;
         for(index=0;index<group.children.size();++index) {
            if (showAllItems) {
               list.insert((Widget)group.children.elementAt(index));
               list.moveDown();
            }
            else if (!showAllItems && ((FileItem)group.children.elementAt(index)).status!=2) {
               list.insert((Widget)group.children.elementAt(index));
               list.moveDown();
            }
         }
         group.setState(101);
      }
      repaint();
   }

   /**Temporarily undisplays the group currently under the cursor.*/
   private synchronized void collapseGroup() throws Exception  {
      ListItem obj;
      GroupItem group;
      obj=(ListItem)list.current();
      // Removes the file-item rows (kind 1) directly below the group, stopping at the first row of
      // another kind.
      if (obj.getState()==101) {
         group=(GroupItem)obj;
         list.moveDown();
         while (((ListItem)list.current()).getKind()==1) { // Remove the file items following the group
            list.removeCurrent();
            list.moveDown();
         }
         group.setState(100);
      }
      repaint();
   }

   public final synchronized void paint(Graphics g) {
      g.setColor(0xffffff);
      // Clears the whole canvas to white before the list draws over it.
      g.fillRect(0,0,canvasWidth,canvasHeight);
      list.paint(g);

      updateCommands(); // Update repertoire of active commands in the MIDP system according to user activity
   }

   public final void keyPressed(int keyCode) {
      pendingKey=keyCode;
   }

   public final void keyRepeated(int keyCode) {
      pendingKey=keyCode;
   }


   private int toGameAction(int keyCode) {
      int result=0;

      try {
         // getGameAction throws IllegalArgumentException for a code that is not a key. That case
         // gives 0, which matches no game action.
         result = this.getGameAction(keyCode);
      }
      catch (Exception e) {/*Invalid key codes leave the result at 0*/}
      return result;
   }

   private int pollKeyAction() {
      int result;

      // 9999 matches no Canvas game action constant, so an empty poll triggers no key branch.
      if (pendingKey == 9999) return 9999;

      result = toGameAction(pendingKey);

      // Reset so that one key press is acted on in one pass only.
      pendingKey = 9999; // Pick up the keypress and erase the pending value

      return result;
   }

   /** Removes an item from the list.*/
   private void deleteItem() throws Exception {
      ListItem item;
      FileItem contact;
      item=(ListItem)list.current();
      // Only file items are deleted, and only after the user confirms. The row leaves the list
      // before the session deletes the item.
      if (item.getKind()==1) {
         contact=(FileItem)item;
         if (App.askConfirm(Strings.deletePrompt[App.languageIndex]+contact.name+"?",false)) {
            list.removeCurrent();
            App.session.deleteItem(contact);
         }
      }
   }


   /**Shows the accept form for the selected file item and returns its result; true if no file item is selected.*/
   private boolean acceptItem() throws Exception {
      boolean result=true;
      FileItem contact;
      ListItem item;
      item=(ListItem)list.current();
      if (item.getKind()==1) {
         contact=(FileItem)item;
         ProfileForm aForm = new ProfileForm(contact.contactId);
         // Blocks until the form is submitted, then the canvas is shown again.
         result = aForm.waitForSubmit();
         App.show(this);
      }
      return result;
   }

   /**Overall handler of canvas activity.*/
   public final boolean runEventLoop() throws Exception {
      // Polls commands and keys about five times a second. Returns false on exit, on session end
      // (state 0), on a rejected accept or on a declined info alert. Returns true when details are
      // requested, an item is delivered or the session asks to leave.
      Command c;
      int keyAction;

      while(true) {
         c=commandListener.nextCommand();
         keyAction = pollKeyAction();
         // FIRE is taken as the default command once, so a repaint during this pass cannot make it run another.
         if (c==null && keyAction==Canvas.FIRE) {c=defaultCommand;keyAction=0;}

         // Exit and session end are checked before any command runs.
         if (c == exitCommand) return false;
         if (App.session.state == 0) return false;
         if (c == minimizeCommand) App.state.pauseApp();

         // FIRE acts through defaultCommand, which was set at the last paint, so it follows the
         // item shown on screen. Only one default exists at a time, so one FIRE runs at most one
         // of these four.
         if (c==expandCommand || (defaultCommand==expandCommand && keyAction==Canvas.FIRE)) expandGroup();
         if (c==collapseCommand || (defaultCommand==collapseCommand && keyAction==Canvas.FIRE)) collapseGroup();
         if (c==openCommand || (defaultCommand==openCommand && keyAction==Canvas.FIRE)) if (openSelected()) return true;
         // A false result from the accept form leaves the loop, and the method then returns false.
         if (c==acceptCommand || (defaultCommand==acceptCommand && keyAction==Canvas.FIRE)) if (!acceptItem()) break;
         if (c==deleteCommand) deleteItem();

         if (c==detailsCommand) return true;

         if (c==infoCommand) {
            if (App.session.currentChat!=null) App.session.showInfo(Strings.clearedText[App.languageIndex]);
            ConfirmAlert ca=new ConfirmAlert(App.commands,false);
            boolean choice=ca.confirm();
            App.show(this);
            if (!choice) return false;
         }

         if (c==inputCommand) promptInput();  // Pop up a form for text input

         if (c==showPendingCommand) {
            // This only flags the change; the list is rebuilt further down in this same pass.
            showAllItems=true;
            model.changed=true;
         }

         if (c==showUnreadCommand) {
            showAllItems=false;
            model.changed=true;
         }

         if (keyAction==Canvas.UP) {list.moveUp();repaint();}
         if (keyAction==Canvas.DOWN) {list.moveDown();repaint();}

         App.session.update();
         App.session.pollEvents();

         if(App.session.shouldExit()) {
            return true;
         }

         if (model.changed) {
            // Rebuilding resets every group to collapsed.
            buildList();
            repaint();
            model.changed=false;
         }

         if (model.reloadRequested) {
            // In grouped mode a reload only repaints. The flat unread list is rebuilt so items are
            // added or dropped.
            if (!showAllItems) buildList();
            repaint();
            model.reloadRequested=false;
         }

         Thread.sleep(200); // Run the loop at 5Hz
      }
      // Reached only through the break on a rejected accept.
      return false;
   }


   /**Prompts the user for text to input.*/
   private static void promptInput() throws Exception {
      int result;
      StringBuffer sb = new StringBuffer();
      TextInput ti = new TextInput(Strings.inputTitle[App.languageIndex],"",256,TextField.URL);
      result=ti.show(sb);
      // The text is sent only when show returns 2.
      if (result==2) App.session.send(sb.toString());
   }

   /**Opens the selected file item. Returns true when the item was delivered and the screen should be left.*/
   private boolean openSelected() throws Exception {
      FileItem contact;
      ListItem item = currentItem();

      // With no row under the cursor there is nothing to open.
      if (item==null) return false;

      if (item.getKind()==1) {
         contact=(FileItem)item;
         // Pending items are not opened; a message is shown instead.
         if (contact.status==2) {
            App.alert(contact.name+Strings.pendingSuffix[App.languageIndex]);
            updateCommands();
            return false;
         }

         // Without a selection, opening requires the session to allow adding an item.
         if (App.session.currentChat==null && !App.session.canAddItem()) {
            App.alert(Strings.needAccountText[App.languageIndex]);
            updateCommands();
            App.show(this);
            return false;
         }

         // A successful delivery leaves this screen. Otherwise the canvas is shown again and the
         // list refreshed.
         if (App.session.deliver(contact)) return true;

         App.show(this);
         App.session.refreshList();
         updateCommands();
         return false;
      }
      else {
         updateCommands();
         return false;
      }
   }
}
