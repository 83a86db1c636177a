/*
 * Builds and shows a progress form, optionally headed by an avatar, whose gauge times a minimum
 * display period. Callers poll pollCommand for exit or cancel, then call dismiss to wait out that
 * period and switch to returnTo, or stopGauge to wait without switching.
 */
package unnamed;

import ui.ScreenFactory;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

// Wait/loading form with timer

public final class WaitForm extends Form {
    private final Command cancelCommand = new Command(Strings.cancel[App.languageIndex], Command.CANCEL, 1);
    private final Command exitCommand = new Command(Strings.exitLabel[App.languageIndex], Command.EXIT, 2);
    private ProgressGauge gauge;
    /**
     * Created by ScreenFactory in the constructor and public, so callers can replace it before
     * dismiss shows it.
     */
    public Displayable returnTo;

    /**
     * Only with a positive duration is the avatar shown, as an image if photo bytes exist, else as
     * text, followed by a spacer.
     */
    public WaitForm(String title, int duration) {
        super("IMHereLite");

        if (duration > 0) {
            byte[] imageData = App.settings.pollBanner();
            if (imageData != null) {
                Image img = Image.createImage(imageData, 0, imageData.length);
                append(new ImageItem(Strings.avatarLabel[App.languageIndex], img, ImageItem.LAYOUT_CENTER, "loading..."));
            } else {
                String label = App.settings.pollMessage();
                if (label != null) {
                    append(new StringItem(Strings.avatarLabel[App.languageIndex], label));
                }
            }

            append(new StringItem("", " "));
        }

        // The gauge's clock starts here, so the minimum period counts from form creation.
        gauge = new ProgressGauge(title, duration);
        append(gauge);
        addCommand(cancelCommand);
        addCommand(exitCommand);
        returnTo = ScreenFactory.create(App.settings);
        App.show(this);
        setCommandListener(App.commands);
    }

    public final int pollCommand() {
        int action = 0;

        Command cmd = App.commands.nextCommand();
        // Exit also sets running to 0 so other loops see the stop; results are 0 for nothing, 1
        // for exit, 2 for cancel.
        if (cmd == exitCommand || App.state.running == 0) {
            App.state.running = 0;
            action = 1;
        }

        if (cmd == cancelCommand) {
            action = 2;
        }

        return action;
    }

    public final void dismiss() {
        gauge.waitUntilDuration();
        App.show(returnTo);
    }

    public final void stopGauge() {
        gauge.waitUntilDuration();
    }
}
