/*
 * Runs the MIDlet lifecycle and one game thread that drives the game at a fixed frame interval.
 * The first startApp builds the canvas and starts run on a new thread, and later calls resume
 * instead. Each frame processes events, ticks the game with the clock minus all paused time,
 * repaints and sleeps until the frame deadline. pauseApp and resume keep the paused-time total.
 * stopLoop or destroyApp clear the static running flag, after which run stops the game and, unless
 * destroyApp already ran, destroys the app.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Assets;
import unnamed.GameCanvas2;
import unnamed.Settings;
import unnamed.SoundCache;

public class SDKMIDlet extends MIDlet implements Runnable {
    /**
     * Computed once at class load as 1000 divided by the level, so a level of 25 gives 40 ms per
     * frame; a level of 0 would make class initialization throw.
     */
    private static long frameIntervalMs = 1000 / Settings.getLevel();
    public static SDKMIDlet instance;
    /**
     * Static, so stopLoop can end the loop without a reference to the instance.
     */
    private static boolean running = false;
    private static String launchUrl = null;
    private boolean runFinished = false;
    private boolean destroyRequested = false;
    private GameCanvas2 canvas = null;
    private long startTime;
    private long pendingDelay;
    private short stateCode;
    long elapsedBase;
    private int canvasWidth;
    private int canvasHeight;
    public boolean paused;
    private long pauseStartTime;
    /**
     * Sum of all finished pauses in milliseconds, subtracted from the clock before each tick.
     */
    public long totalPausedMillis;
    private boolean initialized;

    public SDKMIDlet() {
        this.startTime = System.currentTimeMillis();
        this.pendingDelay = 0L;
        this.stateCode = 0;
        this.elapsedBase = 0L;
        this.paused = false;
        this.pauseStartTime = 0L;
        this.totalPausedMillis = 0L;
        this.initialized = false;
        instance = this;
    }

    /**
     * Clearing running ends the loop in run(), which then shuts the game down without destroying
     * the MIDlet a second time. The UI thread does not wait for it: the game thread may itself be
     * waiting for the UI thread in serviceRepaints.
     */
    protected void destroyApp(final boolean b) {
        if (this.canvas != null && SDKMIDlet.running) {
            SDKMIDlet.running = false;
            this.destroyRequested = true;
        }
        this.notifyDestroyed();
    }

    protected void pauseApp() {
        if (this.canvas != null) {
            this.pause();
        }
    }

    protected void startApp() {
        // The canvas is built only once; a later startApp goes to resume instead of starting a
        // second thread.
        if (this.canvas == null) {
            Assets.init(this);
            this.canvas = new GameCanvas2();
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.setFullScreenMode(true);
            // The size is recorded so the loop can notice when the canvas size changes.
            this.canvasWidth = this.canvas.getWidth();
            this.canvasHeight = this.canvas.getHeight();
            new Thread(this).start();
        }
        else {
            this.resume();
        }
    }

    public final void resume() {
        if (this.paused) {
            // Example: a pause from 10000 to 13000 adds 3000, so at 14000 the game ticks with
            // 11000 if there was no other pause.
            this.totalPausedMillis += System.currentTimeMillis() - this.pauseStartTime;
            GameCanvas2.reset(0);
            if (this.canvas.game != null) {
                this.canvas.game.resume();
            }
            this.paused = false;
        }
    }

    public final void pause() {
        if (!this.paused) {
            this.pauseStartTime = System.currentTimeMillis();
            if (this.canvas.game != null) {
                this.canvas.game.pause();
            }
            this.paused = true;
            SoundCache.getInstance().releaseCurrent();
        }
    }

    public void run() {
        final SDKMIDlet sdkmIDlet = this;
        if (!sdkmIDlet.initialized) {
            sdkmIDlet.initialized = true;
            sdkmIDlet.canvas.start();
            SDKMIDlet.running = true;
            sdkmIDlet.runFinished = false;
            sdkmIDlet.destroyRequested = false;
        }
        while (SDKMIDlet.running) {
            // While paused the thread polls every 500 ms and neither ticks nor repaints.
            if (sdkmIDlet.paused) {
                try {
                    Thread.sleep(500L);
                }
                catch (Exception ex) {}
            }
            else {
                final long currentTimeMillis = System.currentTimeMillis();
                // Deadline of this frame at the fixed frame rate
                final long n = currentTimeMillis + SDKMIDlet.frameIntervalMs;
                // When the size differs from the last recorded one, full-screen mode is switched
                // off and on again and the new size is stored.
                if (sdkmIDlet.canvas.getWidth() != sdkmIDlet.canvasWidth || sdkmIDlet.canvas.getHeight() != sdkmIDlet.canvasHeight) {
                    sdkmIDlet.canvasWidth = sdkmIDlet.canvas.getWidth();
                    sdkmIDlet.canvasHeight = sdkmIDlet.canvas.getHeight();
                    sdkmIDlet.canvas.setFullScreenMode(false);
                    sdkmIDlet.canvas.setFullScreenMode(true);
                }
                // pointerActive is true only while events are processed and during tick; if tick
                // throws, it stays true until the next frame clears it after processEvents.
                sdkmIDlet.canvas.pointerActive = true;
                sdkmIDlet.canvas.processEvents();
                sdkmIDlet.canvas.pointerActive = false;
                try {
                    sdkmIDlet.canvas.pointerActive = true;
                    // Game time leaves out all paused time. Any exception from tick is
                    // swallowed so the loop keeps running.
                    sdkmIDlet.canvas.game.tick(currentTimeMillis - sdkmIDlet.totalPausedMillis);
                    sdkmIDlet.canvas.pointerActive = false;
                }
                catch (Exception ex2) {}
                sdkmIDlet.canvas.repaint();
                // serviceRepaints returns only after the paint is done, so drawing time counts
                // against this frame's deadline.
                sdkmIDlet.canvas.serviceRepaints();
                final long n2 = n - System.currentTimeMillis();
                try {
                    // Sleeps the rest of the frame but at least 1 ms: with a 40 ms interval and a
                    // frame that took 55 ms, the remainder is -15 and the sleep is 1 ms.
                    Thread.sleep((n2 < 1L) ? 1L : n2);
                }
                catch (InterruptedException ex3) {}
            }
        }
        sdkmIDlet.canvas.game.stop();
        // If the loop ended through stopLoop rather than destroyApp, the app destroys itself here.
        sdkmIDlet.runFinished = true;
        if (!sdkmIDlet.destroyRequested) {
            sdkmIDlet.destroyApp(false);
        }
    }

    public static void stopLoop() {
        // The loop sees this at its next check, so the current frame finishes first.
        SDKMIDlet.running = false;
    }

    public static String readProperty(final String s) {
        // Reads an application descriptor or manifest attribute through the instance set by the
        // constructor.
        return SDKMIDlet.instance.getAppProperty(s);
    }
}
