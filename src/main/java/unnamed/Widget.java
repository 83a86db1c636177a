/*
 * Base screen element that subclasses position, size and paint. A focus flag makes paint frame the
 * bounds, and saveClip stores a clip rectangle that restoreClip puts back after a subclass narrows
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**General-purpose screen element.*/
public class Widget {
   public int x = 0;
   public int y = 0;
   public int width = 0;
   public int height = 0;
   private int clipX = 0;
   private int clipY = 0;
   private int clipWidth = 0;
   private int clipHeight = 0;
   public int focused = 0;

   public Widget() {}

   public Widget(int x0, int y0, int w, int h) {
      x=x0;
      y=y0;
      width=w;
      height=h;
   }

   public final void setPosition(int x, int y) {
      this.x=x;
      this.y=y;
   }

   public final void setFocused(boolean val) {
      focused=val?1:0;
   }

   public int getWidth() {return width;}
   public int getHeight() {return height;}

   public void paint(Graphics g) { // Draws the focus rectangle; subclasses call this before painting their content
      if (focused==1) {
         g.setColor(0);
         // One is taken off width and height because drawRect covers one pixel more than its
         // arguments, which keeps the frame inside the bounds.
         g.drawRect(x,y,width-1,height-1);
      }
   }

   public final void saveClip(Graphics g) { // Remembers the current clip rectangle for restoreClip
      clipWidth = g.getClipWidth();
      clipHeight = g.getClipHeight();
      clipX = g.getClipX();
      clipY = g.getClipY();
   }

   public final void restoreClip(Graphics g) {
      g.setClip(clipX,clipY,clipWidth,clipHeight);
   }
}
