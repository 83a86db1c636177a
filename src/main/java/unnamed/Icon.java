package unnamed;

import javax.microedition.lcdui.Image;

/**Base of the drawn icons: a picture, two corners, a color and a visibility flag.*/
public class Icon {
   public int type;
   public Image image;
   public int x1;
   public int y1;
   public int x2;
   public int y2;
   public int color;
   public int visible; // 0=Hidden

   public Icon(int type,String iconPath,int x1,int y1,int x2,int y2,int color,int visible) throws Exception {
      this.type=type;
      this.x1=x1;
      this.y1=y1;
      this.x2=x2;
      this.y2=y2;
      this.color=color;
      this.visible=visible;
      image=Image.createImage(iconPath);
   }
}
