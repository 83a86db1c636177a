package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**The session with the messaging service: one connection, each line a writeUTF of tab-separated fields.*/
public final class Session {
   public int state = 0; // 1=Signed in, 0=Logged out or failed
   public FileItem currentChat = null; // Contact of the open chat
   public ChatCanvas canvas; // The chat canvas, which sets itself
   private StreamConnection connection;
   private DataInputStream in;
   private DataOutputStream out;
   private Vector pending = new Vector(); // Messages received and not yet shown, as {from,text}
   private String info = null; // Reply to the last INFO request

   /**Connects and signs in.*/
   public Session(String url,String nickname) throws Exception {
      connection = (StreamConnection)Connector.open(url);
      in = connection.openDataInputStream();
      out = connection.openDataOutputStream();
      state = 1;
      write("LOGIN\t"+nickname);
   }

   /**Splits a line into at most count fields; the last one keeps the rest of the line.*/
   private static String[] split(String line,int count) {
      String[] fields = new String[count];
      int start = 0;
      for (int index=0;index<count;++index) {
         int end = line.indexOf('\t',start);
         if (end < 0 || index == count-1) end = line.length();
         fields[index] = start <= line.length()? line.substring(start,end):"";
         start = end+1;
      }
      return fields;
   }

   private void write(String line) {
      try {
         out.writeUTF(line);
         out.flush();
      }
      catch (Exception e) {
         state = 0;
      }
   }

   /**Reads every line waiting, without blocking.*/
   public final void pollEvents() {
      ItemModel model = App.defaultModel;
      boolean roster = false;
      try {
         while (state != 0 && in.available() > 0) {
            String line = in.readUTF();
            String kind = split(line,2)[0];
            if (kind.equals("ROSTER")) {
               model.items.removeAllElements();
               roster = true;
            }
            else if (kind.equals("ITEM")) { // ITEM group contactId name status
               String[] f = split(line,5);
               GroupItem g = null;
               for (int index=0;index<model.items.size();++index) {
                  if (((GroupItem)model.items.elementAt(index)).label.equals(f[1])) g = (GroupItem)model.items.elementAt(index);
               }
               if (g == null) {
                  g = new GroupItem(f[1]);
                  model.items.addElement(g);
               }
               g.children.addElement(new FileItem(f[2],f[3],Integer.parseInt(f[4])));
               roster = true;
            }
            else if (kind.equals("MSG")) pending.addElement(split(line,3)); // MSG from text
            else if (kind.equals("INFO")) info = split(line,3)[2]; // INFO contactId text
         }
      }
      catch (Exception e) {
         state = 0;
      }
      if (roster) {
         model.changed = true;
         if (currentChat != null) currentChat = find(currentChat.contactId);
         App.settings.savedItems.removeAllElements();
         for (int index=0;index<model.itemCount();++index) App.settings.savedItems.addElement(model.itemAt(index).name);
         App.settings.save();
      }
   }

   /**Returns the contact of that id in the model, or null.*/
   private FileItem find(String contactId) {
      ItemModel model = App.defaultModel;
      for (int index=0;index<model.itemCount();++index) {
         if (model.itemAt(index).contactId.equals(contactId)) return model.itemAt(index);
      }
      return null;
   }

   /**Returns whether a message from that contact waits.*/
   private boolean hasPending(FileItem item) {
      for (int index=0;index<pending.size();++index) {
         if (((String[])pending.elementAt(index))[1].equals(item.contactId)) return true;
      }
      return false;
   }

   /**Marks unread the read contacts whose messages wait while their chat is not open.*/
   public final void update() {
      ItemModel model = App.defaultModel;
      for (int index=0;index<model.itemCount();++index) {
         FileItem item = model.itemAt(index);
         if (item.status == 0 && item != currentChat && hasPending(item)) {
            item.status = 1;
            model.reloadRequested = true;
         }
      }
   }

   /**Moves the waiting messages of the open chat into the chat view.*/
   public final void flushPending() throws Exception {
      boolean shown = false;
      for (int index=0;currentChat != null && index<pending.size();) {
         String[] message = (String[])pending.elementAt(index);
         if (message[1].equals(currentChat.contactId)) {
            canvas.appendMessage("<<"+currentChat.name+'\uffff'+message[2]+'\ufffe');
            pending.removeElementAt(index);
            shown = true;
         }
         else ++index;
      }
      if (shown) canvas.resetView();
   }

   /**True while a message of the open chat waits, so the list hands over to the chat.*/
   public final boolean shouldExit() {
      return currentChat != null && hasPending(currentChat);
   }

   public final boolean isActive() {
      return state != 0;
   }

   /**Sends the text to the open chat; with no chat open it becomes the user's status message.*/
   public final void send(String text) {
      if (currentChat != null) write("MSG\t"+currentChat.contactId+"\t"+text);
      else {
         App.settings.statusText = text;
         App.settings.save();
         write("STATUS\t"+text);
      }
   }

   /**Opens the chat of the item; false when the item is no longer in the model.*/
   public final boolean deliver(FileItem item) {
      ItemModel model = App.defaultModel;
      boolean found = false;
      for (int index=0;index<model.items.size();++index) {
         if (((GroupItem)model.items.elementAt(index)).children.contains(item)) found = true;
      }
      if (!found) return false;
      currentChat = item;
      if (item.status == 1) item.status = 0;
      canvas.reload();
      return true;
   }

   public final boolean canAddItem() {
      return App.settings.nickname.length() > 0;
   }

   /**Asks the service for the roster again.*/
   public final void refreshList() {
      write("LIST");
   }

   public final void deleteItem(FileItem item) {
      ItemModel model = App.defaultModel;
      write("DELETE\t"+item.contactId);
      for (int index=0;index<model.items.size();++index) ((GroupItem)model.items.elementAt(index)).children.removeElement(item);
      if (currentChat == item) currentChat = null;
   }

   /**Accepts a pending contact under a name and message, in the group of the picked contact when one is given.*/
   public final void saveProfile(String contactId,String name,String message,FileItem picked) {
      write("ACCEPT\t"+contactId+"\t"+name+"\t"+message+"\t"+(picked != null? picked.contactId:""));
   }

   /**Asks the service about the contact and waits for the reply; null if the session ends first.*/
   public final String describe(FileItem contact) throws Exception {
      info = null;
      write("INFO\t"+contact.contactId);
      while (state != 0) {
         pollEvents();
         if (info != null) return info;
         Thread.sleep(100);
      }
      return null;
   }

   public final void showInfo(String text) throws Exception {
      canvas.appendMessage(text);
   }

   public final void logout() {
      write("LOGOUT");
      try {
         connection.close();
      }
      catch (Exception e) {}
      state = 0;
   }
}
