/*
 * Keeps the program's general settings, a short queue of pending text messages, queued banner byte
 * arrays and a list of saved strings in one record of the RMS store named IMHereLite1. load reads
 * that record and save writes it back in the same field order, so the two methods must change
 * together whenever the layout changes. newStore links them: a failed load sets it, and the next
 * save then adds a new record instead of overwriting recordId. addMessage saves at once, while
 * taking a message or banner changes only memory until the next save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**RMS record defining attributes of the general program operation.*/
public final class SettingsStore {
   public String nickname;
   public String statusText;
   public int lineCount;
   public int version;
   private Vector pendingMessages = new Vector();
   private Vector bannerData = new Vector();
   public Vector savedItems = new Vector();
   public long lastUpdate;
   public boolean newStore;
   /**
    * Id of the record that load read and that save overwrites; it has a value only after load
    * succeeded or save has added a record.
    */
   private int recordId;

   public SettingsStore() {}

   /**Adds a message to the pending list.*/
   public synchronized void addMessage(String text) {
      // At most three messages are queued; a fourth is dropped, though the store is still saved.
      if (pendingMessages.size()<3) pendingMessages.addElement(text);
      save();
   }

   /**Takes and returns the next available message, or null if no messages are waiting.*/
   public synchronized String pollMessage() {
      String result;
      if (pendingMessages.size()>0) {
         result=(String)pendingMessages.firstElement();
         pendingMessages.removeElementAt(0);
      }
      else result=null;
      return result;
   }

   /**Takes and returns the next available banner, or null if no banners are waiting.*/
   public synchronized byte[] pollBanner() {
      byte[] result;
      if (bannerData.size()>0) {
         result=(byte[])bannerData.firstElement();
         bannerData.removeElementAt(0);
      }
      else result=null;
      return result;
   }

   /**Loads this information from the Recordstore.*/
   public synchronized void load() {
      RecordStore rs = null;
      RecordEnumeration re;
      ByteArrayInputStream bais;
      DataInputStream dis;
      int count;

      try {
         rs = RecordStore.openRecordStore("IMHereLite1",true );
         re = rs.enumerateRecords(null,null,true);
         // With no records, nextRecordId throws, so the catch block fills in defaults and sets
         // newStore for the next save.
         recordId = re.nextRecordId();
         bais = new ByteArrayInputStream(rs.getRecord(recordId));
         dis = new DataInputStream(bais);

         nickname = dis.readUTF();
         statusText = dis.readUTF();
         lineCount = dis.readInt();
         version = dis.readInt();
         lastUpdate = dis.readLong();
         pendingMessages.removeAllElements();
         // Counts come before the message list and the banner list, and each banner is itself
         // preceded by its byte length.
         count=dis.readInt();
         for(int index=0; index<count; ++index) pendingMessages.addElement(dis.readUTF());

         count=dis.readInt();
         System.out.println("n_o_ad_banners="+count);
         for(int index=0; index<count; ++index) {
            int dataSize;
            byte[] banner;
            dataSize = dis.readInt();
            banner = new byte[dataSize];
            dis.readFully(banner);
            bannerData.addElement(banner);
         }
         savedItems.removeAllElements();
         try {
            // The saved strings have no count; reading goes on until readUTF fails at the end of
            // the record, and that exception ends the list.
            for(;;) savedItems.addElement(dis.readUTF());
         }
         catch (Exception e) {}

         rs.closeRecordStore();
         newStore=false;
      }
      catch (Exception e) {
         e.printStackTrace();
         try { if (rs!=null) rs.closeRecordStore(); } catch (Exception e2) {}
         nickname="";
         statusText="";
         lineCount=0;
         version=0;
         lastUpdate=System.currentTimeMillis();
         savedItems.removeAllElements();
         newStore=true;
         }
      }


   /**Saves this information onto the Recordstore.*/
   public synchronized void save() {
      int x;
      RecordStore rs=null;
      ByteArrayOutputStream baos;
      DataOutputStream dos;
      byte[] data;
      int storePadding;

      try {
         rs = RecordStore.openRecordStore("IMHereLite1",true );
         baos = new ByteArrayOutputStream();
         dos = new DataOutputStream(baos);
         // Free space beyond what the store already uses; it limits how many saved strings are
         // written below.
         storePadding=rs.getSizeAvailable()-rs.getSize();

         dos.writeUTF(nickname);
         dos.writeUTF(statusText);
         dos.writeInt(lineCount);
         dos.writeInt(version);
         dos.writeLong(lastUpdate);
         dos.writeInt(pendingMessages.size());
         for(int index=0;index<pendingMessages.size();++index) dos.writeUTF((String)pendingMessages.elementAt(index));
         dos.writeInt(bannerData.size());

         for(x=0;x<bannerData.size();++x) {
            byte[] banner = (byte[])bannerData.elementAt(x);
            dos.writeInt(banner.length);

            for(int index=0;index<banner.length;++index) dos.writeByte(banner[index]);
         }

         try {
            for(int index=0;index<savedItems.size();++index) {
               // An item is written only while the bytes so far plus four per saved item stay
               // below that free space; with 1000 free, 3 items and 900 bytes buffered, 900+12 is
               // under 1000, so it is written. The buffer only grows, so once one item fails,
               // every later one fails too.
               if (baos.toByteArray().length+savedItems.size()*4<storePadding) {
                  dos.writeUTF((String)savedItems.elementAt(index));
               }
            }
         }
         catch(Exception e2) {} // Items that cannot be written are left out

         data = baos.toByteArray();
         if (this.newStore) {
            recordId=rs.addRecord(data,0,data.length);
            newStore=false;
         }
         else rs.setRecord(recordId,data,0,data.length);
         rs.closeRecordStore();
      }
      catch (Exception e) {
         e.printStackTrace();
         try { if (rs!=null) rs.closeRecordStore(); } catch (Exception e2) {}
      }
   }
}
