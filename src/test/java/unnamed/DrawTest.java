/*
 * Checks drawing without the full UI flow: TextPane wrapping, emoticon widths, colors, the 35-line
 * limit and scrolling, then the Hebrew locale, FilledCircle and TextLabel. Panes are built by hand
 * and painted into off-screen images, and the tests count pixels by colour in column ranges. The
 * private lines and scrollOffset fields are read through Harness.field. Only the locale test
 * restarts the program; the others share one signed-in run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The chat view, the Hebrew table and the drawn widgets. */
public class DrawTest {
   @BeforeClass
   public static void start() throws Exception {
      // One signed-in program serves the whole class, because these tests only build and paint
      // their own widgets.
      Harness.signedIn();
   }

   private static Vector<?> lines(TextPane pane) throws Exception {
      return (Vector<?>) Harness.field(pane, "lines");
   }

   /** The pane's lines without their color markers. */
   private static String text(TextPane pane) throws Exception {
      StringBuilder sb = new StringBuilder();
      for (Object line : lines(pane)) sb.append(sb.length() > 0 ? "|" : "").append(line.toString().replaceAll("[\\uffff\\ufffe]", ""));
      return sb.toString();
   }

   private static Image paint(TextPane pane) {
      Image img = Image.createImage(pane.width, pane.height);
      pane.paint(img.getGraphics());
      return img;
   }

   /** Counts the pixels of the picture in a column range that the test accepts. */
   private static int count(Image img, int x0, int x1, java.util.function.IntPredicate colour) {
      int n = 0;
      // Walks column by column over the whole height, so only x picks the region.
      for (int x = x0; x < x1; ++x) for (int y = 0; y < img.getHeight(); ++y) if (colour.test(Harness.pixel(img, x, y))) ++n;
      return n;
   }

   @Test
   public void chatLinesWrapAtThePaneWidthAndSplitWiderWords() throws Exception {
      TextPane pane = new TextPane(0, 0, 60, 100, "one two three four five six");
      String[] rows = text(pane).split("\\|");
      assertTrue(rows.length > 2);
      // A margin of 3 on each side leaves 54 of the 60 pixels for text.
      for (String row : rows) assertTrue(row, pane.font.stringWidth(row) < 60 - 6);
      // Joining the rows with spaces gives back the input, so wrapping neither lost nor added a
      // word.
      assertEquals("one two three four five six", text(pane).replace('|', ' '));
      pane.clear();
      pane.setText("abcdefghijklmnopqrstuvwxyz");
      assertTrue(lines(pane).size() > 2);
      // A word wider than the pane is cut across lines with no character lost.
      assertEquals("abcdefghijklmnopqrstuvwxyz", text(pane).replace("|", ""));
   }

   @Test
   public void emoticonCodesTakeTheEmoticonsWidth() throws Exception {
      TextPane pane = new TextPane(0, 0, 60, 100, ":):):)");
      assertEquals("\ufffd\ufffd\ufffd", text(pane));
      pane.setText(":(;):D:P"); // four squares of 16 do not fit in 60 less the margins
      // setText appends a new message, so the first three emoticons stay as row one. In the new
      // line three 16-pixel squares make 48, which fits in 54, and a fourth would make 64.
      assertEquals("\ufffd\ufffd\ufffd|\ufffc\ufffb\ufffa|\ufff9", text(pane));
   }

   @Test
   public void theMessageIsBlueAfterTheBlackSenderAndAtMost35LinesStay() throws Exception {
      TextPane pane = new TextPane(0, 0, 176, 40, "<<bob\uffffhello there\ufffe");
      Image img = paint(pane);
      // The text starts 3 pixels in, so the sender ends at its width plus 3.
      int split = 3 + pane.font.stringWidth("<<bob");
      assertTrue(count(img, 0, split, c -> c == 0) > 0);
      assertEquals(0, count(img, 0, split, c -> c == 0xff));
      assertTrue(count(img, split, 176, c -> c == 0xff) > 0);
      assertEquals(0, count(img, split, 176, c -> c == 0));
      for (int i = 0; i < 40; ++i) pane.setText("line " + i);
      // Forty appended lines leave only the last 35.
      assertEquals(35, lines(pane).size());
      assertEquals("line 39", text(pane).substring(text(pane).lastIndexOf('|') + 1));
      int end = (Integer) Harness.field(pane, "scrollOffset");
      pane.scrollUp();
      pane.setText("line 40"); // a frozen view does not follow the new line
      assertEquals(end - 1, (int) (Integer) Harness.field(pane, "scrollOffset"));
      pane.refresh();
      // refresh makes the view follow the last line again.
      assertEquals(end, (int) (Integer) Harness.field(pane, "scrollOffset"));
   }

   @Test
   public void hebrewLabelsAndRightAlignedChatLines() throws Exception {
      // Set before the restart, so the program starts with languageIndex 1.
      System.setProperty("microedition.locale", "he-IL");
      try {
         Harness.fresh();
         MainCanvas list = (MainCanvas) Harness.current();
         assertTrue(Harness.commands(list).contains("יציאה"));
         assertFalse(Harness.commands(list).contains("Exit"));
         Image img = paint(new TextPane(0, 0, 176, 30, "abc"));
         // Right-aligned text leaves the first 140 columns without black pixels.
         assertEquals(0, count(img, 0, 140, c -> c == 0));
         assertTrue(count(img, 140, 176, c -> c == 0) > 0);
      } finally {
         System.setProperty("microedition.locale", "en-US");
         // Ending the program makes the next signedIn start a new one, now in the English locale
         // again.
         App.state.destroyApp(true);
      }
   }

   @Test
   public void filledCircleFillsBetweenItsCornersInItsColourOnlyWhenVisible() throws Exception {
      Image img = Image.createImage(40, 40);
      // The first four values are two corners, then the colour; the last argument 1 makes it
      // drawn.
      new FilledCircle(30, 30, 10, 10, 0xff0000, 1).draw(img.getGraphics());
      assertEquals(0xff0000, Harness.pixel(img, 20, 20));
      assertEquals(0xffffff, Harness.pixel(img, 5, 5));
      assertEquals(0xffffff, Harness.pixel(img, 11, 11)); // outside the ellipse, inside its box
      Image hidden = Image.createImage(40, 40);
      // With the last argument 0 nothing is painted, and the centre stays white.
      new FilledCircle(10, 10, 30, 30, 0xff0000, 0).draw(hidden.getGraphics());
      assertEquals(0xffffff, Harness.pixel(hidden, 20, 20));
   }

   @Test
   public void textLabelDrawsItsText() throws Exception {
      Image img = Image.createImage(App.screenWidth, 30);
      TextLabel label = new TextLabel("Hello");
      label.paint(img.getGraphics());
      int width = img.getGraphics().getFont().stringWidth("Hello");
      assertTrue(count(img, 4, 4 + width, c -> c == 0) > 0);
      // The text starts at x 4, and nothing black lies past its measured width.
      assertEquals(0, count(img, 4 + width + 1, App.screenWidth, c -> c == 0));
   }
}
