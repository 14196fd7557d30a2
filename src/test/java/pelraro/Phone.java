package pelraro;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in the headless emulator and drives its BossCanvas by hand: the canvas's
 * own loop is stopped once the splash shows, so each test calls update itself.
 */
final class Phone {
    private Phone() {
    }

    /**
     * Ends any running game, starts a new one and returns its canvas at the splash.
     */
    static BossCanvas start() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() instanceof PelraRo) {
            ((PelraRo) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "pelraro.PelraRo"});
        for (int i = 0; i < 100; ++i) {
            final Displayable current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            if (current instanceof BossCanvas && ((BossCanvas) current).state == BossCanvas.STATE_SPLASH) {
                final BossCanvas canvas = (BossCanvas) current;
                canvas.stop();
                Thread.sleep(2 * canvas.frameDelay);
                return canvas;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the splash never showed");
    }

    /**
     * Starts a game and opens the main menu's entry at the given index.
     */
    static BossCanvas openEntry(final int entry) throws Exception {
        final BossCanvas canvas = Phone.start();
        canvas.keyPressed(Canvas.KEY_NUM7);
        canvas.menuIndex = entry;
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        return canvas;
    }

    /**
     * From the boss choice, takes the boss and answers the name box with the name and command.
     */
    static void nameBoss(final BossCanvas canvas, final String name, final Command command) throws Exception {
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        Phone.waitForCurrent(canvas, canvas.nameBox);
        canvas.nameBox.setString(name);
        canvas.commandAction(command, canvas.nameBox);
        Phone.waitForCurrent(canvas, canvas);
    }

    /**
     * Plays a new game from the menu to its first round: the first boss, a name, the title and the
     * stage intro.
     */
    static BossCanvas startRound() throws Exception {
        final BossCanvas canvas = Phone.openEntry(0);
        Phone.nameBoss(canvas, "Boss", canvas.okCommand);
        canvas.keyPressed(Canvas.KEY_NUM7);
        Phone.update(canvas, 11);
        return canvas;
    }

    static void update(final BossCanvas canvas, final int times) {
        for (int i = 0; i < times; ++i) {
            canvas.update();
        }
    }

    /**
     * Paints the current state off screen, as the phone would, so that a screen that cannot be
     * drawn fails the test.
     */
    static void paint(final BossCanvas canvas) {
        canvas.paint(Image.createImage(canvas.width, canvas.height).getGraphics());
    }

    /**
     * Waits for the emulator to show the given screen and to tell the canvas whether it is hidden.
     */
    static void waitForCurrent(final BossCanvas canvas, final Displayable displayable) throws Exception {
        for (int i = 0; i < 100; ++i) {
            if (canvas.display.getCurrent() == displayable && canvas.paused == (displayable != canvas)) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the emulator did not show " + displayable);
    }
}
