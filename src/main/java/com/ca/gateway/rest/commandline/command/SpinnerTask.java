/*
 * On each timer tick, prints a backspace and then the next of four characters, redrawing a single
 * spinner character in place.
 */
package com.ca.gateway.rest.commandline.command;

import java.util.TimerTask;

/**
 * Prints the next frame of a text spinner over the previous one.
 */
class SpinnerTask extends TimerTask {
    private static final char[] FRAMES = {'|', '/', '-', '\\'};
    private int frame;

    SpinnerTask(Command command) {
    }

    @Override
    public void run() {
        System.out.print("\b" + FRAMES[frame++ % FRAMES.length]);
    }
}
