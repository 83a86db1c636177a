package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**Contact row in the item list.*/
public final class FileItem extends Widget implements ListItem {
   private static final Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
   private static final int itemHeight = font.getHeight()+4; // Like TextLabel
   public String contactId;
   public String name;
   public int status; // 0=Read, 1=Unread messages wait, 2=Pending the user's acceptance

   public FileItem(String contactId,String name,int status) {
      super(0,0,App.screenWidth,itemHeight);
      this.contactId=contactId;
      this.name=name;
      this.status=status;
   }

   public final int getKind() {return 1;}

   public final int getState() {return status;}

   public final void paint(Graphics g) {
      super.paint(g);
      // Indented past the group icon.
      int tx=x+2+App.icons[0].getWidth()+2;
      if (status==1) g.setColor(0xff);
      else if (status==2) g.setColor(0x808080);
      else g.setColor(0x000000);
      g.drawString(name,tx,y+2,Graphics.LEFT|Graphics.TOP);
   }
}
