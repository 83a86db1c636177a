package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Group row in the item list. state is 100 (collapsed) or 101 (expanded), and state-100 picks its
 * icon from App.icons.
 */
public final class GroupItem extends Widget implements ListItem {
   private static final Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
   /**
    * Row height fits the taller of font and icon, plus 6 pixels, and both are centred. With font
    * 14 and icon 16: height 22, icon offset 3, text offset 4.
    */
   private static final int itemHeight = Math.max(font.getHeight(),App.icons[0].getHeight())+6;
   private static final int iconOffsetY = (itemHeight-App.icons[0].getHeight())/2;
   private static final int textOffsetY = (itemHeight-font.getHeight())/2;
   public int state = 100; // 100=Collapsed, 101=Expanded
   public String label; // Group name shown in the list
   public Vector children = new Vector(10,10);


   /** Constructor creates a new group entry widget, but it must be added to the item list by the caller.*/
   public GroupItem(String label) {
      super(0,0,App.screenWidth,itemHeight);
      this.label=label;
   }

   public final int getState() {return state;}

   public final void setState(int val) throws Exception {
      // paint uses state-100 as an icon index, so only 100 and 101 may be stored.
      Assert.check(val==100 || val==101,"Internal error 200402261138");
      state=val;
   }

   public final int getKind() {return 0;}

   public final void paint(Graphics g) {
      super.paint(g);
      int tx;
      int index=state-100;

      tx=x+2;
      g.drawImage(App.icons[index],tx,y+iconOffsetY,Graphics.LEFT|Graphics.TOP);
      tx+=App.icons[index].getWidth()+2;
      g.setColor(0x000000);
      g.drawString(label,tx,y+textOffsetY,Graphics.LEFT|Graphics.TOP);
   }
}
