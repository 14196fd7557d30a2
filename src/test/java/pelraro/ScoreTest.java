/*
 * Checks the high-score table: a game over writes the score into topScores, and a second
 * BossCanvas on the same display and MIDlet reads the same table back from the record store.
 */
package pelraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The high-score table in the record store.
 */
public class ScoreTest {
    @Test
    public void gameOverScoreIsReadBackByANewCanvas() throws Exception {
        final BossCanvas canvas = Phone.startRound();
        canvas.timer = 80;
        // The first update ends the round at timer 80; the second records the score.
        Phone.update(canvas, 2);
        assertEquals(canvas.score, canvas.topScores[0]);
        final BossCanvas next = new BossCanvas(canvas.display, canvas.midlet);
        assertArrayEquals(canvas.topScores, next.topScores);
    }

    @Test
    public void tableKeepsTheTopThreeInDescendingOrder() throws Exception {
        final BossCanvas canvas = Phone.start();
        canvas.topScores = new int[3];
        // Six scores, with 200 twice, leave only the three highest in descending order.
        final int[] scores = {100, 300, 200, 50, 250, 200};
        for (int i = 0; i < scores.length; ++i) {
            canvas.score = scores[i];
            canvas.recordScore();
        }
        assertArrayEquals(new int[] {300, 250, 200}, canvas.topScores);
        assertArrayEquals(canvas.topScores, new BossCanvas(canvas.display, canvas.midlet).topScores);
    }
}
