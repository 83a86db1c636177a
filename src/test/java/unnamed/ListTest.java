/*
 * Checks how MainCanvas shows the roster: grouped or flat, groups expanding and collapsing, and
 * which commands each row offers. rows reads the private ItemList through Harness.field and marks
 * the cursor row in brackets, and expect polls until the rows match and then paints, because
 * commands appear with the paint. The fresh roster has Friends with bob and the pending carol, and
 * Work with dave.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The contact list, through MainCanvas as the program runs it. */
public class ListTest {
   private MainCanvas list;

   @Before
   public void setUp() throws Exception {
      Harness.fresh();
      list = (MainCanvas) Harness.current();
   }

   /** The rows of the list as the user reads them, the cursor row in brackets. */
   static String rows(MainCanvas canvas) throws Exception {
      // ItemList keeps the visible rows, so collapsed children are not in this vector.
      ItemList itemList = (ItemList) Harness.field(canvas, "list");
      Vector<?> rows = (Vector<?>) Harness.field(itemList, "rows");
      StringBuilder sb = new StringBuilder();
      for (Object row : rows) {
         String name = row instanceof GroupItem ? ((GroupItem) row).label : ((FileItem) row).name;
         sb.append(sb.length() > 0 ? " " : "").append(row == itemList.current() ? "[" + name + "]" : name);
      }
      return sb.toString();
   }

   private void key(int gameAction) throws Exception {
      Harness.key(list, gameAction);
   }

   private void expect(String rows) throws Exception {
      Harness.waitFor(rows, () -> rows(list).equals(rows));
      Harness.paint(list);
   }

   @Test
   public void groupsExpandAndCollapseAndTheCommandsFollowTheRow() throws Exception {
      expect("[Friends] Work");
      // Harness.commands sorts the labels, so the order is alphabetical, not the order they were
      // added.
      assertEquals("Exit;Expand;Flat list;Info;Input", Harness.commands(list));
      // FIRE on a collapsed group expands it and puts the cursor on its last child.
      key(Canvas.FIRE);
      expect("Friends bob [carol] Work");
      // A pending contact is accepted, not opened
      assertEquals("Accept;Delete;Exit;Flat list;Info;Input", Harness.commands(list));
      key(Canvas.UP);
      expect("Friends [bob] carol Work");
      assertEquals("Accept;Delete;Exit;Flat list;Info;Input;Open chat", Harness.commands(list));
      key(Canvas.UP);
      expect("[Friends] bob carol Work");
      // Collapse on a group moves the cursor on to the next group.
      Harness.press(list, "Collapse");
      expect("Friends [Work]");
      key(Canvas.FIRE);
      expect("Friends Work [dave]");
      key(Canvas.UP);
      Harness.press(list, "Collapse");
      expect("Friends [Work]");
   }

   @Test
   public void theFlatListLeavesOutGroupsAndPendingContacts() throws Exception {
      Harness.press(list, "Flat list");
      // The flat list shows neither the groups nor the pending carol.
      expect("[bob] dave");
      Harness.press(list, "Grouped list");
      expect("[Friends] Work");
   }

   @Test
   public void deleteAsksFirstThenRemovesTheContact() throws Exception {
      Harness.press(list, "Flat list");
      expect("[bob] dave");
      key(Canvas.DOWN);
      Harness.press(list, "Delete");
      // The first Delete asks and Cancel keeps dave.
      Harness.pressOn(Alert.class, "Cancel");
      expect("bob [dave]");
      Harness.press(list, "Delete");
      Harness.pressOn(Alert.class, "OK");
      expect("[bob]");
      // The service forgot it too: after a restart the roster has no dave.
      StartTest.exit();
      Harness.launch("memory");
      Harness.typeNickname("alice");
      // Two saved names remain of the three, and dave is not among them.
      Harness.waitFor("the roster", () -> Harness.current() instanceof MainCanvas && App.settings.savedItems.size() == 2);
      assertFalse(App.settings.savedItems.contains("dave"));
   }

   @Test
   public void detailsIsOfferedWhileAChatIsOpenAndReturnsToIt() throws Exception {
      // With no chat open, Back to chat is not offered.
      assertFalse(Harness.commands(list).contains("Back to chat"));
      key(Canvas.FIRE);
      key(Canvas.UP);
      expect("Friends [bob] carol Work");
      key(Canvas.FIRE);
      Harness.pressOn(ChatCanvas.class, "Back");
      Harness.waitFor("the list", () -> Harness.current() == list);
      Harness.paint(list);
      assertTrue(Harness.commands(list).contains("Back to chat"));
      Harness.press(list, "Back to chat");
      Harness.waitFor("the chat", () -> Harness.current() instanceof ChatCanvas);
      assertEquals("bob", App.session.currentChat.name);
   }
}
