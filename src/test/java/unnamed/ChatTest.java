/*
 * Drives a chat with bob from a fresh sign-in as alice and checks both what the chat view shows
 * and what bob's Peer socket reads. Each test presses commands or keys through Harness and then
 * polls the view or the screen shown, because the program acts on its own thread. The ChatScreen
 * box, ContactPicker and ConfirmAlert are each reached from ChatCanvas, and each test's last step
 * checks either their Back path or that their Exit ends the program and the session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** The chat screen and the session under it, with bob as another user of the stand-in. */
public class ChatTest {
   private ChatCanvas chat;

   @Before
   public void setUp() throws Exception {
      // Every test starts from a new service and a new program, so roster changes and sent
      // messages do not carry over.
      Harness.fresh();
      chat = Harness.openBob();
   }

   private void waitForChat(String end) throws Exception {
      // Polls, because the view fills in on the program's thread after a send or an incoming line.
      Harness.waitFor("the chat to end with " + end, () -> Harness.chatText().endsWith(end));
   }

   private static void waitForEnd() throws Exception {
      // The program is over only when its loop flag is 0 and the session is closed as well.
      Harness.waitFor("the end", () -> App.state.running == 0 && !App.session.isActive());
   }

   @Test
   public void messagesGoBothWaysAndTheBoxOpensEmpty() throws Exception {
      try (Harness.Peer bob = new Harness.Peer("bob")) {
         // FIRE on the chat canvas opens the message box, just as the Send command does further
         // on.
         Harness.key(chat, Canvas.FIRE);
         Harness.waitFor("the box", () -> Harness.current() instanceof ChatScreen);
         ChatScreen box = (ChatScreen) Harness.current();
         assertEquals("", box.getString());
         box.setString("hi bob :)");
         Harness.press(box, "Send");
         waitForChat(">>mehi bob \ufffd");
         // The wire still carries the raw text, with ":)" kept, as MSG, a tab, the sender, a tab
         // and the text.
         assertEquals("MSG\talice\thi bob :)", bob.expect("MSG"));
         bob.send("MSG\talice\thello alice");
         waitForChat("<<bobhello alice");
         Harness.press(chat, "Send");
         // The same box object comes back, and it must be empty again after the earlier send.
         Harness.waitFor("the box", () -> Harness.current() == box);
         assertEquals("", box.getString());
         box.setString("never sent");
         Harness.press(box, "Cancel");
         Harness.waitFor("the chat", () -> Harness.current() == chat);
         Harness.press(chat, "Send");
         Harness.waitFor("the box", () -> Harness.current() == box);
         box.setString("after");
         Harness.press(box, "Send");
         // The cancelled text never went out.
         assertEquals("MSG\talice\tafter", bob.expect("MSG"));
         Harness.press(chat, "Send");
         // Exit on the message box ends the whole program, not just the box.
         Harness.pressOn(ChatScreen.class, "Exit");
         waitForEnd();
      }
   }

   @Test
   public void aMessageMarksItsContactUnreadOrBringsItsOpenChatBack() throws Exception {
      try (Harness.Peer bob = new Harness.Peer("bob"); Harness.Peer dave = new Harness.Peer("dave")) {
         Harness.press(chat, "Back");
         Harness.waitFor("the list", () -> Harness.current() instanceof MainCanvas);
         dave.send("MSG\talice\tping");
         // Index 2 is dave; a message from a contact whose chat is not open sets status 1, while
         // bob at index 0 keeps 0.
         Harness.waitFor("dave unread", () -> App.defaultModel.itemAt(2).status == 1);
         assertEquals(0, App.defaultModel.itemAt(0).status);
         bob.send("MSG\talice\tcome back");
         // A message from the contact of the chat left open puts that chat on screen again.
         Harness.waitFor("the chat", () -> Harness.current() == chat);
         waitForChat("<<bobcome back");
      }
   }

   @Test
   public void aMessageToAUserNotSignedInArrivesWhenTheySignIn() throws Exception {
      // Sent before bob signs in; the service holds it and delivers it once he logs in.
      App.session.send("while you were out");
      try (Harness.Peer bob = new Harness.Peer("bob")) {
         assertEquals("MSG\talice\twhile you were out", bob.expect("MSG"));
      }
   }

   @Test
   public void sendContactSendsAPickedSavedName() throws Exception {
      try (Harness.Peer bob = new Harness.Peer("bob")) {
         Harness.press(chat, "Send contact");
         Harness.waitFor("the picker", () -> Harness.current() instanceof ContactPicker);
         ContactPicker picker = (ContactPicker) Harness.current();
         // The picker lists the three saved names, with dave at index 2.
         assertEquals(3, picker.size());
         assertEquals("dave", picker.getString(2));
         picker.setSelectedIndex(2, true);
         // Selecting a row is delivered as the list's SELECT_COMMAND, which sends the picked name
         // at once.
         App.commands.commandAction(List.SELECT_COMMAND, picker);
         assertEquals("MSG\talice\tdave", bob.expect("MSG"));
         waitForChat(">>medave");
         Harness.press(chat, "Send contact");
         Harness.pressOn(ContactPicker.class, "Back");
         Harness.waitFor("the chat", () -> Harness.current() == chat);
         Harness.press(chat, "Send contact");
         Harness.pressOn(ContactPicker.class, "Exit");
         waitForEnd();
      }
   }

   @Test
   public void aboutSendsTheBusyTextThenShowsTheContactsDetails() throws Exception {
      try (Harness.Peer bob = new Harness.Peer("bob")) {
         bob.send("STATUS\tat lunch");
         Harness.press(chat, "About contact");
         // The busy text reaches bob before the confirm alert appears.
         assertEquals("MSG\talice\tOne moment, looking at your profile", bob.expect("MSG"));
         Harness.waitFor("the alert", () -> Harness.current() instanceof ConfirmAlert);
         assertEquals("bob", ((Alert) Harness.current()).getString());
         Harness.press(Harness.current(), "OK");
         Harness.waitFor("the reply", () -> Harness.current() instanceof Alert && !(Harness.current() instanceof ConfirmAlert));
         // The reply joins the prefix, the name and the STATUS text bob sent earlier.
         assertEquals("About: bob - at lunch", ((Alert) Harness.current()).getString());
         Harness.press(Harness.current(), "OK");
         Harness.waitFor("the chat", () -> Harness.current() == chat);
         Harness.press(chat, "About contact");
         Harness.pressOn(ConfirmAlert.class, "Exit");
         waitForEnd();
      }
   }

   @Test
   public void logoutEndsTheSessionAndTheProgram() throws Exception {
      Harness.press(chat, "Logout");
      waitForEnd();
   }
}
