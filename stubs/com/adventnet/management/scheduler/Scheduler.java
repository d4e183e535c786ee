/*
 * Stand-in for the outside library's scheduler (the maker's, not served by any registry).
 * A small working replacement that hands on to java.util.Timer: a named daemon thread that
 * runs the garbage collector every interval, in seconds.
 */
package com.adventnet.management.scheduler;

import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {

    private String name;
    private int interval;
    private Timer timer;

    private Scheduler(String name, int interval) {
        this.name = name;
        this.interval = interval;
    }

    public static Scheduler createScheduler(String name, int interval) {
        return new Scheduler(name, interval);
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer(name, true);
        long period = Math.max(1, interval) * 1000L;
        timer.schedule(new TimerTask() {
            public void run() {
                System.gc();
            }
        }, period, period);
    }
}
