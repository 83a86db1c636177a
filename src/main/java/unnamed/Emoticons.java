package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**Emoticon pictures, one square each side by side in a strip, and the text codes they replace.*/
public final class Emoticons {
   private static final String[] codes = {":)",":(",";)",":D",":P"};
   private Image strip;
   public int height; // Side of each square

   public Emoticons() throws Exception {
      strip=Image.createImage("/icons/emoticons.png");
      height=strip.getHeight();
   }

   public final int emoticonCount() {
      return codes.length;
   }

   /**Replaces each emoticon code in the text by the character '\ufffd' minus the emoticon's index.*/
   public final String replaceEmoticons(String text) {
      for (int index=0;index<codes.length;++index) {
         StringBuffer sb=new StringBuffer();
         int start=0;
         int found;
         while ((found=text.indexOf(codes[index],start))>=0) {
            sb.append(text.substring(start,found));
            sb.append((char)('\ufffd'-index));
            start=found+codes[index].length();
         }
         sb.append(text.substring(start));
         text=sb.toString();
      }
      return text;
   }

   /**Draws the emoticon of the given index when draw is true, and returns its width.*/
   public final int drawEmoticon(char index,Graphics g,int x,int y,boolean draw) {
      if (draw) g.drawRegion(strip,index*height,0,height,height,Sprite.TRANS_NONE,x,y,Graphics.LEFT|Graphics.TOP);
      return height;
   }
}
