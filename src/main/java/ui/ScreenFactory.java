package ui;

import javax.microedition.lcdui.Displayable;

import unnamed.App;
import unnamed.SettingsStore;

/**Gives the screen to return to after a wait.*/
public final class ScreenFactory {
   /**Returns the screen shown when it is called.*/
   public static Displayable create(SettingsStore settings) {
      return App.shown;
   }
}
