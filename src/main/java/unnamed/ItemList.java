package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**Scrolling list of widgets with a cursor row.*/
public final class ItemList extends Widget {
   private Vector rows = new Vector();
   private boolean wrap; // True=The cursor wraps around at the ends, False=It stops there
   private int cursor = 0; // Index of the row under the cursor
   private int scrollOffset = 0; // Index of the first visible row

   public ItemList(boolean wrap,int height) {
      super(0,0,App.screenWidth,height);
      this.wrap=wrap;
   }

   public final void add(Widget w) {
      rows.addElement(w);
   }

   /**Inserts a row after the cursor row.*/
   public final void insert(Widget w) {
      if (rows.size()==0) rows.addElement(w);
      else rows.insertElementAt(w,cursor+1);
   }

   /**Returns the row under the cursor, or null when the list is empty.*/
   public final Widget current() {
      if (rows.size()==0) return null;
      return (Widget)rows.elementAt(cursor);
   }

   public final void moveUp() {
      if (cursor>0) --cursor;
      else if (wrap && rows.size()>0) cursor=rows.size()-1;
      showCursor();
   }

   public final void moveDown() {
      if (cursor<rows.size()-1) ++cursor;
      else if (wrap) cursor=0;
      showCursor();
   }

   /**Removes the cursor row; the cursor then stands on the row above.*/
   public final void removeCurrent() {
      if (rows.size()==0) return;
      rows.removeElementAt(cursor);
      if (cursor>0) --cursor;
      showCursor();
   }

   /**Scrolls so that the cursor row is fully visible.*/
   private void showCursor() {
      if (cursor<scrollOffset) scrollOffset=cursor;
      for (;;) {
         int h=0;
         for (int index=scrollOffset;index<=cursor && index<rows.size();++index) h+=((Widget)rows.elementAt(index)).getHeight();
         if (h<=height || scrollOffset>=cursor) break;
         ++scrollOffset;
      }
   }

   public final void paint(Graphics g) {
      int y2=y;
      saveClip(g);
      g.setClip(x,y,width,height);
      for (int index=scrollOffset;index<rows.size() && y2<y+height;++index) {
         Widget w=(Widget)rows.elementAt(index);
         w.setPosition(x,y2);
         w.setFocused(index==cursor);
         w.paint(g);
         y2+=w.getHeight();
      }
      restoreClip(g);
   }
}
