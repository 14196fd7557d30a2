/*
 * Plays rounds from the first stage intro that Phone.startRound reaches, stepping the game by
 * calling update by hand while GameTicker still runs on its own thread. Tests set stage and timer
 * directly to reach a round's end quickly.
 */
package pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A round, its timer, its end and the pause.
 */
public class RoundTest {
    /**
     * Hits press DOOR_KEYS[targetKey - 1], so targets count from 1; DOOR_KEYS[targetKey % 3] maps
     * targets 1, 2 and 3 to indexes 1, 2 and 0, a wrong door each time.
     */
    static final int[] DOOR_KEYS = {Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND};

    @Test
    public void punchesMoveTheMeterAndAKnockoutClearsTheLastStage() throws Exception {
        final BossCanvas canvas = Phone.startRound();
        assertEquals(BossCanvas.STATE_PLAYING, canvas.state);
        assertEquals(41, canvas.hitMeter);
        canvas.stage = 5;
        final int door = canvas.targetKey;
        // A miss costs 2 on the meter, 41 to 39, and adds one to misses.
        canvas.keyPressed(RoundTest.DOOR_KEYS[door % 3]);
        assertEquals(39, canvas.hitMeter);
        assertEquals(1, canvas.misses);
        canvas.keyPressed(RoundTest.DOOR_KEYS[4]);
        assertEquals(39, canvas.hitMeter);
        assertEquals(1, canvas.misses);
        Phone.update(canvas, 1);
        assertEquals(BossCanvas.STATE_DOOR_FLASH, canvas.state);
        Phone.paint(canvas);
        Phone.update(canvas, 1);
        assertEquals(BossCanvas.STATE_PLAYING, canvas.state);
        // Each hit adds 1, so 41 hits lift the meter from 39 to exactly 80.
        for (int i = 0; i < 41; ++i) {
            canvas.keyPressed(RoundTest.DOOR_KEYS[canvas.targetKey - 1]);
        }
        assertEquals(80, canvas.hitMeter);
        assertEquals(41, canvas.hits);
        Phone.update(canvas, 1);
        assertEquals(BossCanvas.STATE_KNOCKOUT, canvas.state);
        assertFalse(canvas.ticker.running);
        for (int i = 0; i < 11; ++i) {
            Phone.update(canvas, 1);
            Phone.paint(canvas);
        }
        assertEquals(BossCanvas.STATE_GAME_OVER, canvas.state);
        Phone.update(canvas, 1);
        // With 41 hits, one miss, stage 5 and timer t, the score is 82 - 3 + 250 + 80 - t; at t =
        // 2 that gives 407.
        assertEquals(2 * 41 - 3 + 5 * 50 + 80 - canvas.timer, canvas.score);
        // Winning stage 5 raises it to 6, and the clear screen then leads back to the main menu.
        assertEquals(6, canvas.stage);
        Phone.update(canvas, 11);
        Phone.paint(canvas);
        canvas.keyPressed(RoundTest.DOOR_KEYS[0]);
        assertEquals(BossCanvas.STATE_STAGE_CLEAR, canvas.state);
        Phone.update(canvas, 10);
        Phone.paint(canvas);
        canvas.keyPressed(RoundTest.DOOR_KEYS[0]);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        assertSame(BossCanvas.mainMenuItems, canvas.menuItems);
    }

    @Test
    public void roundEndsAtGameOverWhenTimeRunsOutOrTheMeterEmpties() throws Exception {
        final BossCanvas canvas = Phone.startRound();
        canvas.stage = 2;
        // At timer 80 the next update ends the round.
        canvas.timer = 80;
        Phone.update(canvas, 1);
        assertEquals(BossCanvas.STATE_GAME_OVER, canvas.state);
        assertFalse(canvas.ticker.running);
        Phone.update(canvas, 12);
        // Losing drops the stage by one, from 2 to 1.
        assertEquals(1, canvas.stage);
        canvas.keyPressed(RoundTest.DOOR_KEYS[0]);
        assertEquals(BossCanvas.STATE_STAGE_INTRO, canvas.state);
        Phone.update(canvas, 11);
        assertEquals(BossCanvas.STATE_PLAYING, canvas.state);
        // Twenty-one misses at 2 each would take 41 to -1; the meter stops at 0, and a loss at
        // stage 1 leaves the stage at 1.
        for (int i = 0; i < 21; ++i) {
            canvas.keyPressed(RoundTest.DOOR_KEYS[canvas.targetKey % 3]);
        }
        Phone.update(canvas, 1);
        assertEquals(BossCanvas.STATE_GAME_OVER, canvas.state);
        assertEquals(0, canvas.hitMeter);
        Phone.update(canvas, 1);
        assertEquals(1, canvas.stage);
    }

    @Test
    public void tickerRunsTheTimerAndHoldsWhileTheScreenIsHidden() throws Exception {
        final BossCanvas canvas = Phone.startRound();
        // Waiting 2.5 s covers at least two of the ticker's 1000 ms steps.
        Thread.sleep(2500);
        assertTrue(canvas.timer >= 2);
        // Showing the name box hides the canvas, which pauses the ticker, so the timer holds
        // through two more steps.
        canvas.display.setCurrent(canvas.nameBox);
        Phone.waitForCurrent(canvas, canvas.nameBox);
        assertTrue(canvas.ticker.paused);
        final int held = canvas.timer;
        Thread.sleep(2200);
        assertEquals(held, canvas.timer);
        canvas.display.setCurrent(canvas);
        Phone.waitForCurrent(canvas, canvas);
        assertFalse(canvas.ticker.paused);
        Thread.sleep(2200);
        assertTrue(canvas.timer > held);
    }

    @Test
    public void rightSoftKeyPausesAndContinueResumesAtTheStageIntro() throws Exception {
        final BossCanvas canvas = Phone.startRound();
        final GameTicker first = canvas.ticker;
        // During play the select key opens the continue menu and stops the ticker.
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        assertFalse(first.running);
        assertSame(BossCanvas.continueMenuItems, canvas.menuItems);
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        assertEquals(BossCanvas.STATE_STAGE_INTRO, canvas.state);
        Phone.update(canvas, 11);
        assertEquals(BossCanvas.STATE_PLAYING, canvas.state);
        // A fresh ticker is running once the stage intro ends, since a stopped Thread cannot be
        // started again.
        assertNotSame(first, canvas.ticker);
        assertTrue(canvas.ticker.isAlive());
        Phone.update(canvas, 1);
        assertEquals(BossCanvas.STATE_DOOR_FLASH, canvas.state);
        // The door flash pauses the same way as play.
        canvas.keyPressed(BossCanvas.KEY_SELECT);
        assertEquals(BossCanvas.STATE_MENU, canvas.state);
        assertFalse(canvas.ticker.running);
    }
}
