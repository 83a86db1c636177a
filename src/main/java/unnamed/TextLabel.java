/*
 * Draws one line of text in the small system font, four pixels in from the left, on a row as wide
 * as the screen and four pixels taller than the font; paint draws the focus frame first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**Static text label widget.*/
public final class TextLabel extends Widget {

   private static final Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
   private static final int labelHeight = font.getHeight()+4;
   private String text;

   public TextLabel(String text0) {
      super(0,0,App.screenWidth,labelHeight);
      text=text0;
   }

   public final void paint(Graphics g) {
      super.paint(g);
      g.setColor(0);
      g.drawString(text,4,y,Graphics.LEFT|Graphics.TOP);
   }
}
