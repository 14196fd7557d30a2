package pelraro;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the one BossCanvas, runs its game loop on a thread of its own and shows
 * it.
 */
public class PelraRo extends MIDlet {
    BossCanvas canvas;

    public void startApp() {
        if (this.canvas == null) {
            this.canvas = new BossCanvas(Display.getDisplay(this), this);
            new Thread(this.canvas).start();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(final boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stop();
        }
        this.notifyDestroyed();
    }
}
