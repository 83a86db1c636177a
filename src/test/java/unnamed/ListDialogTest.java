/*
 * Checks what the list's Input, Info and Accept commands open, on a fresh roster signed in as
 * alice. Keys move the cursor through MainCanvas, and the tests then read the settings, the roster
 * model, the chat view or a Peer socket to see the effect. Some steps rely on the cursor moves
 * shown in ListTest, for example that expanding a group lands on its last child.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/** What the list's commands open: the input box, the info alert and the accept form. */
public class ListDialogTest {
   private MainCanvas list;

   @Before
   public void setUp() throws Exception {
      // A fresh service per test, since Save and the status change alter what the service holds.
      Harness.fresh();
      list = (MainCanvas) Harness.current();
   }

   private void backToList() throws Exception {
      Harness.waitFor("the list", () -> Harness.current() == list);
      Harness.paint(list);
   }

   @Test
   public void inputWithNoChatOpenBecomesTheStatusOthersSee() throws Exception {
      Harness.press(list, "Input");
      Harness.waitFor("the box", () -> Harness.current() instanceof TextInput);
      ((TextInput) Harness.current()).setString("never");
      Harness.press(Harness.current(), "Cancel");
      backToList();
      // Cancel leaves the status as it was, here still empty.
      assertEquals("", App.settings.statusText);
      Harness.press(list, "Input");
      Harness.waitFor("the box", () -> Harness.current() instanceof TextInput);
      ((TextInput) Harness.current()).setString("away");
      Harness.press(Harness.current(), "Send");
      backToList();
      assertEquals("away", App.settings.statusText);
      try (Harness.Peer bob = new Harness.Peer("bob")) {
         bob.send("INFO\talice");
         // The service answers INFO with the nick, " - " and the status text.
         assertEquals("INFO\talice\talice - away", bob.expect("INFO"));
      }
   }

   @Test
   public void openingAContactThatIsGoneRefreshesTheList() throws Exception {
      // FIRE expands Friends onto carol, and UP moves to bob.
      Harness.key(list, Canvas.FIRE);
      Harness.key(list, Canvas.UP);
      GroupItem friends = (GroupItem) App.defaultModel.items.elementAt(0);
      friends.children.removeElementAt(0); // bob left the model, his row is still shown
      Harness.key(list, Canvas.FIRE);
      // Opening the row of a contact gone from the model reloads the roster, which brings a new
      // Friends group and a collapsed list.
      Harness.waitFor("the roster again", () -> ListTest.rows(list).equals("[Friends] Work")
            && App.defaultModel.items.elementAt(0) != friends);
      assertEquals(list, Harness.current());
      assertEquals("bob", App.defaultModel.itemAt(0).name);
   }

   @Test
   public void infoPutsALineInTheOpenChatAndNamesItsContact() throws Exception {
      // Back from the chat leaves it open in the session, so Info has a chat to write into.
      Harness.press(Harness.openBob(), "Back");
      backToList();
      Harness.press(list, "Info");
      Harness.waitFor("the alert", () -> Harness.current() instanceof ConfirmAlert);
      assertEquals("bob", ((Alert) Harness.current()).getString());
      // Info on the list also adds this line to the open chat.
      assertEquals(true, Harness.chatText().endsWith("(info viewed from the list)"));
      Harness.press(Harness.current(), "OK");
      backToList();
      Harness.press(list, "Info");
      // Exit on the confirm alert ends the session.
      Harness.pressOn(ConfirmAlert.class, "Exit");
      Harness.waitFor("the end", () -> !App.session.isActive());
   }

   @Test
   public void acceptNamesAPendingContactInThePickedContactsGroup() throws Exception {
      // DOWN to Work and FIRE expands it onto dave.
      Harness.key(list, Canvas.DOWN);
      Harness.key(list, Canvas.FIRE);
      Harness.key(list, Canvas.FIRE); // opens dave's chat
      Harness.pressOn(ChatCanvas.class, "Back");
      backToList();
      Harness.key(list, Canvas.UP);
      Harness.key(list, Canvas.UP);
      // FIRE on Friends expands it with the cursor on carol, who is pending.
      Harness.key(list, Canvas.FIRE);
      assertEquals("Friends bob [carol] Work dave", ListTest.rows(list));
      Harness.key(list, Canvas.FIRE);
      ProfileForm form = (ProfileForm) Harness.pressOn(ProfileForm.class, "Cancel");
      // Item 0 of the form shows the contact id.
      assertEquals("carol", ((StringItem) form.get(0)).getText());
      backToList();
      Harness.key(list, Canvas.FIRE);
      Harness.waitFor("the form", () -> Harness.current() instanceof ProfileForm);
      form = (ProfileForm) Harness.current();
      Harness.press(form, "Pick group");
      // Pick group confirms the group of the open chat's contact, which is dave's.
      Harness.waitFor("the alert", () -> Harness.current() instanceof ConfirmAlert);
      assertEquals("dave", ((Alert) Harness.current()).getString());
      Harness.press(Harness.current(), "OK");
      ProfileForm shown = form;
      Harness.waitFor("the form", () -> Harness.current() == shown);
      assertEquals("About contact", ((StringItem) form.get(3)).getText());
      ((javax.microedition.lcdui.TextField) form.get(1)).setString("Carol");
      ((javax.microedition.lcdui.TextField) form.get(2)).setString("from school");
      Harness.press(form, "Save");
      Harness.waitFor("the new roster", () -> ListTest.rows(list).equals("[Friends] Work"));
      // Save put carol into Work, dave's group, under the typed name and with status 0.
      assertEquals("Work", ((GroupItem) App.defaultModel.items.elementAt(1)).label);
      FileItem carol = (FileItem) ((GroupItem) App.defaultModel.items.elementAt(1)).children.elementAt(0);
      assertEquals("carol Carol 0", carol.contactId + " " + carol.name + " " + carol.status);
      Harness.key(list, Canvas.FIRE);
      Harness.press(list, "Accept");
      Harness.pressOn(ProfileForm.class, "Exit");
      Harness.waitFor("the end", () -> !App.session.isActive());
   }
}
