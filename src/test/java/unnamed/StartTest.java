package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest {
   /** First start asks the nickname, signs in behind the wait form and shows that user's roster. */
   @Test
   public void startShowsTheRosterOfTheNickname() throws Exception {
      Harness.signedIn();
      assertEquals("alice", App.settings.nickname);
      Harness.waitFor("the roster", () -> ListTest.rows((MainCanvas) Harness.current()).equals("[Friends] Work"));
   }

   /** Leaves the program by the list's Exit and waits for its end. */
   static void exit() throws Exception {
      Harness.press(Harness.current(), "Exit");
      Harness.waitFor("the end", () -> App.state.running == 0 && !App.session.isActive());
   }

   /** With the record store on file, a second start goes straight to the list of the saved nickname. */
   @Test
   public void settingsAreKeptAcrossARestart() throws Exception {
      Harness.signedIn();
      exit();
      deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
      Harness.launch("file");
      Harness.typeNickname("alice");
      Harness.waitFor("the list", () -> Harness.current() instanceof MainCanvas);
      App.settings.addMessage("Welcome back");
      exit();
      Harness.launch("file");
      // No nickname asked: the wait form, with the message waiting in the record, then the list.
      Harness.waitFor("the wait form", () -> Harness.current() instanceof WaitForm);
      long shown = System.currentTimeMillis();
      StringItem news = (StringItem) ((WaitForm) Harness.current()).get(0);
      assertEquals("News: Welcome back", news.getLabel() + ": " + news.getText());
      Harness.waitFor("the list", () -> Harness.current() instanceof MainCanvas);
      assertTrue(System.currentTimeMillis() - shown > 800);
      assertEquals("alice", App.settings.nickname);
   }

   @Test
   public void cancelOnTheWaitFormEndsTheProgram() throws Exception {
      Harness.signedIn();
      exit();
      Harness.launch("memory");
      Harness.typeNickname("bob");
      Harness.pressOn(WaitForm.class, "Cancel");
      Harness.waitFor("the end", () -> App.state.running == 0 && !App.session.isActive());
   }

   @Test
   public void aFailedSignInIsShownThenTheProgramEnds() throws Exception {
      Harness.signedIn();
      exit();
      File jad = Harness.jad;
      try (ServerSocket s = new ServerSocket(0)) {
         Harness.jad = new File("target/closed.jad");
         String text = new String(Files.readAllBytes(jad.toPath()), "UTF-8");
         Files.write(Harness.jad.toPath(), text.replace(":" + Harness.port, ":" + s.getLocalPort()).getBytes("UTF-8"));
         s.close(); // nothing listens there now
         Harness.launch("memory");
         Harness.typeNickname("alice");
         Harness.waitFor("the error", () -> Harness.current() instanceof Alert);
         assertTrue(((Alert) Harness.current()).getString().contains("refused"));
         Harness.press(Harness.current(), "OK");
         Harness.waitFor("the end", () -> App.state.running == 0);
      } finally {
         Harness.jad = jad;
      }
   }

   private static void deleteTree(File f) {
      File[] children = f.listFiles();
      if (children != null) for (File c : children) deleteTree(c);
      f.delete();
   }
}
