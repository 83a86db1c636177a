package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**Text display widget that provides scrolling viewing of a multiline block of text.*/
public final class TextPane extends Widget {
   /**Layout metrics.*/
   public Font font = Font.getDefaultFont();
   /**
    * Line height fits the taller of font and emoticon; baselineOffset and iconOffsetY centre each
    * within it.
    */
   private final int lineHeight = Math.max(font.getHeight(),App.emoticons.height);
   private final int baselineOffset = (lineHeight-font.getHeight())/2;
   private final int iconOffsetY = (lineHeight-App.emoticons.height)/2;
   /**Display state.*/
   private int scrollOffset=0; // Index of the first visible line
   private boolean autoScroll=true; // True=Scrolling continuously to the end of the text, False=Frozen in a scrolled view
   /**
    * Each line is a StringBuffer whose first char is the color marker active when the line began,
    * so a wrapped colored run keeps its color.
    */
   private Vector lines = new Vector(35); // Text split to line breaks, at most 35 lines kept
   /**Parsing state.*/
   private char colorMode = '\ufffe'; // Active parser color mode
   private int parseStart = 0; // Last position of a character that has been committed to being assigned to lines
   private int parseEnd = 0; // Last position of an in-play character that has been announced as a word, but which has not been committed

   /** Constructor creates the text display.*/
   public TextPane(int x0,int y0,int w,int h,String text) throws Exception {
      this.x=x0;
      this.y=y0;
      width=w;
      height=h;
      setText(text);
   }

   public final synchronized void clear() {
      scrollOffset=0;
      autoScroll=true;
      lines=new Vector(35);
   }

   /**Splits the text parameter into lines according to parsing and formatting rules, and then starts the display scrolling to the bottom.*/
   public final synchronized void setText(String text) throws Exception {
      text=App.emoticons.replaceEmoticons(text);
      // layoutText adds lines after those already held; clear() empties the pane first.
      layoutText(text);
      updateScroll();
   }

   /**Creates a new empty row in the display.*/
   private void newLine() {
      StringBuffer lastLine;

      lastLine=new StringBuffer();
      lastLine.append(colorMode);
      lines.addElement(lastLine);

      if (lines.size()>35) lines.removeElementAt(0);
   }

   /**Reads through the text parameter, assigning each word to an appropriate row in the line list.*/
   private void layoutText(String text) {
      int x;
      String word;

      // Each block starts black, whatever color the previous block ended in.
      this.colorMode='\ufffe';
      newLine();

      parseEnd=0;
      parseStart=0;
      // x is the horizontal pixel position, and 3 is the left margin.
      x=3;

      int tokenType = 0;
      while ((tokenType = nextToken(text)) != 2) { // 2=End of text
         word = text.substring(parseStart,parseEnd);
         if (tokenType == 1) { // 1=Line break before the word
            x=3;
            newLine();
         }

         String newToken;

         // A space separates words except at the start of a line.
         if (x == 3) {
            newToken = word;
         }
         else {
            newToken = " " + word;
         }

         if (fitsLine(newToken,x)) {
            x=advanceText(newToken,x,(StringBuffer)lines.lastElement());
            parseStart=parseEnd;
         }
         else {
            // A word wider than an empty line is split where it stops fitting, and the rest is
            // parsed again as a word on the next line.
            if (x==3) {
               parseEnd = fitChars(parseStart,text,(StringBuffer)lines.lastElement()); // End of the text displayable on one line
               x=3;
               newLine();
               parseStart=parseEnd;
            }
            else {
               // parseStart is unchanged, so the next pass retries the same word on the new line.
               x=3;
               newLine();
            }
         }
      }
   }

   /**Parses the next word in the text input stream. Returns 1 if intervening newlines are detected between the current parser position and the next word, 2 at the end of the text, otherwise 0. Text between parseStart and parseEnd becomes the word.*/
   private int nextToken(String text) {
      char ch;
      int parsePos;
      int result = 0;

      parsePos = parseStart;
      // charAt past the end throws StringIndexOutOfBoundsException, which serves as the
      // end-of-text signal. An empty or whitespace-only remainder returns 2.
      try {
         for (;;) {
            ch = text.charAt(parsePos);
            if (ch != ' ' && ch != '\n' && ch != '\t' && ch != '\r') break;

            // Any run of \n and \r, such as \r\n or blank lines, gives a single line break.
            if (ch == '\n' || ch == '\r') result = 1; // No matter how many newline characters it results in a newline.

            ++parsePos;
         }
      } catch (Exception e) {
         // Encountering an array bounds exception is a sign of having parsed to the end of the text.
         return 2;
      }
      parseStart = parsePos;

      try {
         for (;;) {
            ch = text.charAt(parsePos);
            if (ch == ' ' || ch == '\n' || ch == '\t' || ch == '\r') break;

            ++parsePos;
         }
      } catch (Exception e) {
         // Encountering an array bounds exception is a sign of having parsed to the end of the text. Need to put the words up to there into the pane.
         parsePos = text.length();
      }
      parseEnd = parsePos;

      return result;
   }

   /**Adds the characters in the parameter to the line under work, and returns the horizontal position after them.
    * @param lastLine Line buffer. Set to null to avoid needlessly adding parsed characters to the line buffer for the sake of just determining whether the characters fit the line.*/
   private int advanceText(String token, int x, StringBuffer lastLine) {
      int index;
      char ch;
      for(index=0;index<token.length();++index) {
         ch=token.charAt(index);
         // Measuring and drawing share renderChar, so color markers update colorMode; fitsLine
         // restores it after measuring, so newLine copies the color in effect.
         x=renderChar(ch,x,0,null,false);
         if (lastLine!=null) lastLine.append(ch);
      }
      return x;
   }

   /**Returns whether a string added to the line under work fits on the line.*/
   private boolean fitsLine(String token,int x0) {
      int x;
      char mode=colorMode;
      x=advanceText(token,x0,null);
      colorMode=mode;
      // Keeps a 3-pixel right margin; text ending exactly at width-3 does not fit.
      if (x<width-3) return true;
      else return false;
   }

   /**Returns the text position after the characters that fit into the line buffer, starting at parsePos.*/
   private int fitChars(int parsePos,String text,StringBuffer lastLine) {
      char ch;
      int x2;

      x2=3;
      while(parsePos<text.length() && x2<width-3) {
         ch=text.charAt(parsePos);
         x2=renderChar(ch,x2,0,null,false);
         // A char that would reach width-3 is neither appended nor consumed.
         if (x2<width-3 && lastLine!=null) lastLine.append(ch);
         if (x2<width-3) ++parsePos;
      }
      return parsePos;
   }

   /**Writes a single screen line from the text entry.*/
   private void drawLine(StringBuffer sb,int y, Graphics g) {
      int index;
      char ch;
      int x2;

      x2=3;
      for(index=0;index<sb.length();++index) {
         ch=sb.charAt(index);
         x2=renderChar(ch,x2,y,g,true);
      }
   }

   /**Writes a single screen line right-aligned, placing the characters from the right edge leftwards.*/
   private void drawRightAligned(StringBuffer row,int y, Graphics g) {
      int x2;
      int index;
      char ch;

      // Characters are placed leftward from the right margin in stored order, so the first one is
      // rightmost.
      x2=width-3;
      for(index=0;index<row.length();++index) {
         ch=row.charAt(index);
         x2-=renderChar(ch,0,0,null,false); // The width that drawing the char takes
         renderChar(ch,x2,y,g,true);
      }
   }

   /**Writes a single character onto the canvas for drawing a single line.
    * @param x Pixel offset on the canvas.
    * @param g Graphics context, set to null to avoid drawing.
    * @return Returns next horizontal pixel position, corresponding to the right edge of the character written. */
   private int renderChar(char ch, int x, int y, Graphics g, boolean draw) {
      int result;
      if (ch=='\uffff') { // Color markers switch the color without taking up space
         colorMode='\uffff';
         if(g!=null) g.setColor(0xff);
         result=x;
      }
      else if (ch=='\ufffe') {
         colorMode='\ufffe';
         if(g!=null) g.setColor(0x000000);
         result=x;
      }
      else if (ch<='\ufffd' && ch>='\ufffd'-App.emoticons.emoticonCount()) { // Emoticon codes count down from \ufffd
         result=x;
         result+=App.emoticons.drawEmoticon((char)('\ufffd'-ch),g,x,y+iconOffsetY,draw);
      }
      else {
         if (draw) g.drawChar(ch,x,y+baselineOffset,Graphics.LEFT | Graphics.TOP);
         result=x+font.charWidth(ch);
      }
      return result;
   }

   /**Forces the display to be scrolled as much as possible, using the current display parameters.*/
   private synchronized void updateScroll() {
      if (autoScroll) {
         // Shows the last full screen of lines. With height 102 and lineHeight 20, (102-2)/20
         // gives 5 rows, so 12 lines give offset 7 and lines 7 to 11 show.
         scrollOffset=lines.size()-(height-2)/lineHeight;
         if (scrollOffset<0) scrollOffset=0;
      }
   }

   public final synchronized void refresh() {
      autoScroll=true;
      updateScroll();
   }

   public final synchronized void scrollUp() {
      // Scrolling up freezes the view; refresh() turns following the end back on.
      autoScroll=false;
      --scrollOffset;
      if (scrollOffset<0) scrollOffset=0;
   }

   public final synchronized void paint(Graphics g) {
      int y2,index;
      StringBuffer line;

      super.paint(g);
      g.setColor(0xffffff);
      g.fillRect(0,0,width,height);
      g.setFont(font);
      y2=2;
      index=scrollOffset;
      g.setColor(0x000000);

      // Lines start 2 pixels down, and the last one may be cut off at the bottom edge.
      while(y2<height && index<lines.size()) {
         line=(StringBuffer)lines.elementAt(index);
         if (App.rightAligned) drawRightAligned(line,y2,g);
         else drawLine(line,y2,g);
         y2+=lineHeight;
         ++index;
      }
   }
}
