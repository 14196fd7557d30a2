package pelraro;

/**
 * The round timer. While running, it adds 1 to the canvas's timer every STEP ms unless paused, so
 * a round of 80 steps lasts 80 seconds.
 */
class GameTicker extends Thread {
    static final int STEP = 1000;
    BossCanvas canvas;
    boolean running;
    boolean paused;

    GameTicker(final BossCanvas canvas) {
        super();
        this.canvas = canvas;
        this.running = true;
    }

    public void run() {
        while (this.running) {
            try {
                Thread.sleep(GameTicker.STEP);
            }
            catch (InterruptedException ex) {}
            if (this.running && !this.paused) {
                ++this.canvas.timer;
            }
        }
    }
}
