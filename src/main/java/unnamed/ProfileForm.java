/*
 * Shows a form for one contact id with name and message fields and a hint, then blocks in
 * waitForSubmit until the user saves, cancels, picks a contact or exits. Saving hands both fields
 * and any picked contact to the session. A true result means carry on, false means stop.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// Form with two text fields for a named contact and an optionally picked contact

public final class ProfileForm extends Form {
    private String contactId;
    private TextField nameField;
    private TextField messageField;
    private StringItem hintItem;
    /**
     * Set by the pick command and passed along on save, then cleared so a later save starts
     * without it.
     */
    private FileItem selectedContact = null;

    /**
     * Static fields are built once when the class initializes, so these labels keep the language
     * in effect at that moment.
     */
    private static final Command saveCommand = new Command(Strings.save[App.languageIndex], Command.SCREEN, 1);
    private static final Command pickCommand = new Command(Strings.pick[App.languageIndex], Command.SCREEN, 3);
    private static final Command cancelCommand = new Command(Strings.cancel[App.languageIndex], Command.SCREEN, 4);
    private static final Command exitCommand = new Command(Strings.exitLabel[App.languageIndex], Command.EXIT, 7);

    public ProfileForm(String contactId) throws Exception {
        super("IMHereLite");
        this.contactId = contactId;
        addCommand(saveCommand);

        StringItem nameDisplay = new StringItem(Strings.contactLabel[App.languageIndex], contactId);
        // The limits are 200 and 500 characters.
        nameField = new TextField(Strings.nameLabel[App.languageIndex], "", 200, TextField.ANY);
        messageField = new TextField(Strings.messageLabel[App.languageIndex], "", 500, TextField.ANY);

        append(nameDisplay);
        append(nameField);
        append(messageField);
        addCommand(pickCommand);

        hintItem = new StringItem(Strings.hintLabel[App.languageIndex], Strings.hintText[App.languageIndex]);
        append(hintItem);
        addCommand(cancelCommand);
        addCommand(exitCommand);
        setCommandListener(App.commands);
        App.show(this);
    }

    /**
     * Loops every 200 ms; exit, a stopped app or a declined pick return false, while cancel and
     * save return true.
     */
    public final boolean waitForSubmit() throws Exception {
        while (true) {
            Command cmd = App.commands.nextCommand();
            if (App.state.running == 0 || cmd == exitCommand) return false;
            if (cmd == cancelCommand) return true;

            if (cmd == saveCommand) {
                App.session.saveProfile(contactId, nameField.getString(), messageField.getString(), selectedContact);
                selectedContact = null;
                return true;
            }

            if (cmd == pickCommand) {
                ConfirmAlert confirm = new ConfirmAlert(App.commands, false);
                boolean confirmed = confirm.confirm();
                App.show(this);
                if (!confirmed) return false;

                selectedContact = confirm.contact;
                // The hint changes only when a contact was actually chosen; a null result keeps
                // the old hint but clears any earlier pick.
                if (selectedContact != null) hintItem.setText(Strings.aboutLabel[App.languageIndex]);
            }

            Thread.sleep(200L);
        }
    }
}
