/*
 * Animates a non-interactive gauge on its own thread from construction until waitUntilDuration has
 * seen durationMs pass since then, so the gauge stays up at least that long.
 */
package unnamed;

import javax.microedition.lcdui.Gauge;

// Cycling progress gauge that stays up for a minimum time

public final class ProgressGauge extends Gauge implements Runnable {
    private volatile boolean finished = false;
    private int duration;
    private int startTime;
    private int progress = 0;

    public ProgressGauge(String label, int durationMs) {
        super(label, false, 100, 0);
        duration = durationMs;
        startTime = App.now();
        new Thread(this).start();
    }

    public final void run() {
        while (!finished) {
            setValue(progress);
            // Cycles 0 to 99 and wraps back to 0, one step per 300 ms.
            progress = (progress + 1) % 100;
            try { Thread.sleep(300L); }
            catch (InterruptedException e) {}
        }
    }

    public final void waitUntilDuration() {
        while (App.now() < startTime + duration) {
            try { Thread.sleep(300L); }
            catch (Exception e) {}
        }

        finished = true;
    }
}
