/*
 * Drives the real MIDlet in the headless emulator through Phone: each test starts a fresh game
 * held at the splash, presses keys on the canvas itself and checks its state and level fields.
 * With the canvas's own loop stopped, only those presses change it, and each paint renders the
 * current screen off screen so that a screen that throws fails the test.
 */
package pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start, the menus and the screens they open.
 */
public class MenuTest {
    @Test
    public void startShowsTheSplashThenAnyKeyOpensTheMenu() throws Exception {
        final BossCanvas canvas = Phone.start();
        assertSame(canvas, canvas.display.getCurrent());
        assertNotNull(canvas.backgroundImage);
        assertNotNull(canvas.numpadTiles[4]);
        Phone.paint(canvas);
        // A key press leaves the splash, and the menu opens on its first entry.
        canvas.keyPressed(Canvas.KEY_NUM7);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        assertEquals(0, canvas.menuIndex);
    }

    @Test
    public void mainMenuMovesWithinItsEntriesAndOpensThem() throws Exception {
        final BossCanvas canvas = Phone.start();
        canvas.keyPressed(Canvas.KEY_NUM7);
        final int up = canvas.getKeyCode(Canvas.UP);
        final int down = canvas.getKeyCode(Canvas.DOWN);
        // Up on entry 0 stays at 0, so the menu stops at its ends instead of wrapping.
        canvas.keyPressed(up);
        assertEquals(0, canvas.menuIndex);
        // Eight downs overshoot on purpose: the index halts at 5, which shows six entries, 0 to 5.
        for (int i = 0; i < 8; ++i) {
            canvas.keyPressed(down);
        }
        assertEquals(5, canvas.menuIndex);
        // Three ups walk from 5 to 4 to 3 to 2, the entry that opens the score table.
        canvas.keyPressed(up);
        canvas.keyPressed(up);
        canvas.keyPressed(up);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        assertEquals(BossCanvas.STATE_SCORES, canvas.state);
        Phone.paint(canvas);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        Phone.paint(canvas);
    }

    @Test
    public void levelOkKeepsTheChangeAndBackUndoesIt() throws Exception {
        final BossCanvas canvas = Phone.openEntry(1);
        assertEquals(BossCanvas.STATE_LEVEL_SELECT, canvas.state);
        final int right = canvas.getKeyCode(Canvas.RIGHT);
        final int left = canvas.getKeyCode(Canvas.LEFT);
        // Both levels start at 0, as the back check below shows, so three rights stop at 2, the
        // door level's top.
        for (int i = 0; i < 3; ++i) {
            canvas.keyPressed(right);
        }
        assertEquals(2, canvas.doorLevel);
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        canvas.keyPressed(left);
        assertEquals(0, canvas.speedLevel);
        // Left from 0 did nothing; twelve rights stop at 9, the speed level's top.
        for (int i = 0; i < 12; ++i) {
            canvas.keyPressed(right);
        }
        assertEquals(9, canvas.speedLevel);
        Phone.paint(canvas);
        // Back restores the levels held when the screen opened, here both 0.
        canvas.keyPressed(BossCanvas.KEY_BACK);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        assertEquals(0, canvas.doorLevel);
        assertEquals(0, canvas.speedLevel);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        // The screen reopens on the door row, since one right raises doorLevel.
        canvas.keyPressed(right);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        assertEquals(1, canvas.doorLevel);
    }

    @Test
    public void newGameLoadsTheChosenBossOrGoesBack() throws Exception {
        final BossCanvas canvas = Phone.openEntry(0);
        assertEquals(BossCanvas.STATE_NEW_GAME, canvas.state);
        Phone.paint(canvas);
        canvas.keyPressed(BossCanvas.KEY_BACK);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(1, canvas.altSkin);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        // The name box is a screen of its own, so the test waits until the emulator shows it.
        Phone.waitForCurrent(canvas, canvas.nameBox);
        assertEquals(BossCanvas.STATE_NAME_ENTRY, canvas.state);
        assertNotNull(canvas.waitBossImage);
        // Matching one centre pixel against waitboss_w.png shows that altSkin 1 loaded that image
        // and not another.
        assertEquals(MenuTest.centrePixel(Image.createImage("/waitboss_w.png")), MenuTest.centrePixel(canvas.waitBossImage));
    }

    @Test
    public void bossNameOkShowsTheTitleAndBackClearsIt() throws Exception {
        final BossCanvas canvas = Phone.openEntry(0);
        Phone.nameBoss(canvas, "Grumpy", canvas.backCommand);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        // Back from the name box clears both the stored name and the text typed into the box.
        assertEquals("", canvas.bossName);
        assertEquals("", canvas.nameBox.getString());
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        Phone.nameBoss(canvas, "Grumpy", canvas.okCommand);
        assertEquals(BossCanvas.STATE_TITLE, canvas.state);
        assertEquals("Grumpy", canvas.bossName);
        Phone.paint(canvas);
        canvas.keyPressed(Canvas.KEY_NUM7);
        assertEquals(BossCanvas.STATE_STAGE_INTRO, canvas.state);
    }

    @Test
    public void instructionsScrollWithinTheirLines() throws Exception {
        final BossCanvas canvas = Phone.openEntry(3);
        assertEquals(BossCanvas.STATE_INSTRUCTIONS, canvas.state);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertEquals(0, canvas.scrollOffset);
        // Fifteen downs, each followed by a paint, push past the end; the offset halts at 12, just
        // as up at 0 did nothing.
        for (int i = 0; i < 15; ++i) {
            canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
            Phone.paint(canvas);
        }
        assertEquals(12, canvas.scrollOffset);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
    }

    @Test
    public void creditsShowAndReturn() throws Exception {
        final BossCanvas canvas = Phone.openEntry(4);
        assertEquals(BossCanvas.STATE_CREDITS, canvas.state);
        Phone.paint(canvas);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        final BossCanvas canvas = Phone.openEntry(5);
        // Exit stops the canvas loop and ends the MIDlet, so the emulator no longer reports it as
        // the current MIDlet.
        assertFalse(canvas.running);
        assertNotSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Reads one ARGB pixel at half width and half height, so a 40 by 30 image gives the pixel at
     * 20, 15.
     */
    static int centrePixel(final Image image) {
        final int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, image.getWidth() >> 1, image.getHeight() >> 1, 1, 1);
        return pixel[0];
    }
}
