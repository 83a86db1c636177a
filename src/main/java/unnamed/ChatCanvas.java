/*
 * Runs a chat view on a canvas. Key callbacks store the latest key code, and runLoop polls the
 * handler for commands every 200 ms, opens the input, picker and confirm screens, and drives the
 * session's update, poll and flush steps. Text goes into a TextPane, and a repaint flag shared
 * under the pane's lock limits the loop's own repaints to one per text change. runLoop returns
 * true to leave the chat and false to stop altogether.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// Canvas showing the chat text and handling its commands

public final class ChatCanvas extends Canvas {
    /**
     * Polled by runLoop for the next command; the constructor also registers it as this canvas's
     * listener.
     */
    private CommandHandler commandListener;
    // 9999 means no key is pending
    private volatile int pendingKey = 9999;
    /**
     * runLoop tells commands apart by reference, so each must stay the instance the constructor
     * adds.
     */
    private final Command logoutCommand = new Command(Strings.logout[App.languageIndex], Command.SCREEN, 5);
    private final Command backCommand = new Command(Strings.back[App.languageIndex], Command.SCREEN, 4);
    private final Command sendCommand = new Command(Strings.send[App.languageIndex], Command.OK, 1);
    private final Command sendContactCommand = new Command(Strings.add[App.languageIndex], Command.SCREEN, 2);
    private final Command aboutCommand = new Command(Strings.aboutLabel[App.languageIndex], Command.SCREEN, 3);
    private final Command exitCommand = new Command(Strings.exitLabel[App.languageIndex], Command.EXIT, 6);
    private ChatScreen screen;
    private TextPane view;
    /**
     * Guarded by view's monitor: appendMessage sets it and requestRepaint clears it; starting true
     * makes the first pass repaint.
     */
    private boolean needsRepaint = true;

    public ChatCanvas(CommandHandler handler) throws Exception {
        commandListener = handler;

        view = new TextPane(0, 0, App.screenWidth, App.screenHeight, "");
        App.session.canvas = this;

        setCommandListener(handler);
        addCommand(sendCommand);
        addCommand(logoutCommand);
        addCommand(backCommand);
        addCommand(sendContactCommand);
        addCommand(aboutCommand);
        addCommand(exitCommand);

        appendMessage(Strings.loadingText[App.languageIndex]);

        screen = new ChatScreen(handler, TextField.ANY);
        setCommandListener(handler);
    }

    public final void reload() {
        view.clear();

        try {
            appendMessage(Strings.loadingText[App.languageIndex]);
        } catch (Exception e) {}
    }

    public final void resetView() {
        view.refresh();
    }

    /**
     * Only the latest code is kept, so if two keys arrive between loop passes the earlier one is
     * lost.
     */
    public final void keyPressed(int code) {
        pendingKey = code;
    }

    public final void keyRepeated(int code) {
        pendingKey = code;
    }

    /**
     * If getGameAction throws, 0 is returned, which matches none of UP, DOWN or FIRE, so the key
     * is ignored.
     */
    private int toGameAction(int code) {
        int result = 0;

        try {
            result = getGameAction(code);
        } catch (Exception e) {}

        return result;
    }

    /**
     * Returns 9999 when no key is waiting, else its game action, clearing the slot so each key is
     * handled once.
     */
    private int takePendingKey() {
        if (pendingKey == 9999) return 9999;

        int action = toGameAction(pendingKey);
        pendingKey = 9999;
        return action;
    }

    public final boolean runLoop() throws Exception {
        repaint();

        while (true) {
            Command cmd = commandListener.nextCommand();
            int key = takePendingKey();

            if (cmd == exitCommand || App.state.running == 0) return false;

            if (cmd == logoutCommand) {
                App.session.logout();
                return true;
            }

            // Without a current chat, the remaining commands are skipped and the caller gets true.
            if (App.session.currentChat == null) return true;

            if (cmd == backCommand) return true;

            // The input screen returns 0 to quit, which ends the loop with false, and 2 to send
            // the typed text; other values just come back here.
            if (cmd == sendCommand || key == FIRE) {
                App.show(screen);
                screen.prepare();
                int action = screen.run();
                App.show(this);

                if (action == 0) return false;
                if (action == 2) sendMessage(screen.inputText());
            }

            // Same contract for the picker, except that 1 sends the selected name as a message.
            if (cmd == sendContactCommand) {
                ContactPicker picker = new ContactPicker(App.commands, App.settings);
                int action = picker.run();
                App.show(this);

                if (action == 0) return false;
                if (action == 1) sendMessage(picker.selectedName());
            }

            if (cmd == aboutCommand) {
                App.session.send(Strings.busyText[App.languageIndex]);

                ConfirmAlert confirm = new ConfirmAlert(App.commands, true);
                boolean confirmed = confirm.confirm();
                App.show(this);
                if (!confirmed) return false;

                FileItem contact = confirm.contact;
                if (contact != null) {
                    // Duration 0 shows no avatar and sets no minimum display time, so dismiss
                    // switches screens without waiting.
                    WaitForm waitForm = new WaitForm(Strings.waitTitle[App.languageIndex], 0);
                    String info = App.session.describe(contact);
                    waitForm.dismiss();

                    if (info != null) {
                        App.alert(Strings.replyPrefix[App.languageIndex] + info);
                    }

                    waitForm.dismiss();
                }
            }

            if (key == UP) { view.scrollUp(); repaint(); }
            if (key == DOWN) { view.refresh(); repaint(); }

            App.session.update();
            App.session.pollEvents();
            App.session.flushPending();
            // Session work runs on every pass; once the session reports inactive, the loop ends
            // with false.
            if (!App.session.isActive()) return false;

            requestRepaint();
            Thread.sleep(200L);
        }
    }

    private void requestRepaint() {
        synchronized (view) {
            if (needsRepaint) repaint();
            needsRepaint = false;
        }
    }

    private void sendMessage(String text) throws Exception {
        appendMessage(">>" + Strings.senderLabel[App.languageIndex] + '\uffff' + text + '\ufffe');
        App.session.send(text);
    }

    public final void appendMessage(String text) throws Exception {
        view.setText(text);

        synchronized (view) {
            needsRepaint = true;
        }
    }

    public final void paint(Graphics g) {
        view.paint(g);
    }
}
