/*
 * Keeps one process-wide ticker that calls registered listeners about once per minute through a
 * Handler. The first tick is aligned to the next wall-clock minute boundary. Later ticks use a
 * fixed 60,000 ms delay and re-align every tenth tick to correct drift. All scheduling goes
 * through message 1, and listeners run on the Handler's thread. Listeners are added with
 * addListener, and ticking begins with start.
 */
package com.prisario.weather.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MinuteTicker {
    private static final String tag = "n";
    private static volatile MinuteTicker instance;

    public interface TickListener {
        void onTick();
    }

    /**
     * Counts the ticks handled while running; TickHandler uses it to decide when to re-align to
     * the minute boundary.
     */
    private final AtomicInteger tickCount = new AtomicInteger();
    private final Handler handler;
    private final List<TickListener> listeners;
    private boolean running;
    private final long intervalMillis = TimeUnit.MINUTES.toMillis(1);
    private MinuteTicker() {
        // The no-argument Handler constructor binds to the Looper of whichever thread first calls
        // getInstance, so that thread must have a Looper and is where every onTick runs.
        handler = new TickHandler(this);
        listeners = new ArrayList<>();
    }
    /**
     * Gives the time left to the next whole minute. For example, at 125,000 ms the remainder is
     * 5,000, so the delay is 55,000. Exactly on a boundary the remainder is 0, so the delay is a
     * full 60,000 rather than 0.
     */
    private long millisUntilNextMinute() {
        long nowMillis = System.currentTimeMillis();
        long remainder = nowMillis % intervalMillis;
        long delay = intervalMillis - remainder;
        return Math.max(0, delay);
    }
    public static MinuteTicker getInstance() {
        if (instance == null) {
            synchronized (MinuteTicker.class) {
                if (instance == null) {
                    instance = new MinuteTicker();
                }
            }
        }
        return instance;
    }

    public void addListener(TickListener listener) {
        com.lb.library.LogUtil.log(tag, "addListener = "+listener);
        // Null listeners and listeners already present (judged by equals) are ignored, so each
        // listener is called once per tick.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        // Calls after the first one do nothing, so only one chain of tick messages is ever
        // started.
        if (running) return;
        running = true;
        // Clearing first guarantees that only one pending message 1 exists when the chain begins.
        handler.removeMessages(1);
        long delay = millisUntilNextMinute();
        com.lb.library.LogUtil.log(tag, "start delay:"+delay);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    private static class TickHandler extends Handler {
        private final WeakReference<MinuteTicker> tickerRef;

        TickHandler(MinuteTicker ticker) {
            tickerRef = new WeakReference<MinuteTicker>(ticker);
        }

        @Override
        public void handleMessage(Message msg) {
            MinuteTicker ticker = tickerRef.get();
            if (ticker != null) {
                // Drops any duplicate pending tick before posting the next one, keeping a single
                // message in flight.
                removeMessages(1);
                if (ticker.running) {
                    long nextDelay;
                    // On ticks 10, 20, 30 and so on the remainder is 0, so the delay is recomputed
                    // from the clock. All other ticks use a flat 60,000 ms.
                    int count = ticker.tickCount.incrementAndGet() % 10;
                    if (count == 0) {
                        nextDelay = ticker.millisUntilNextMinute(); // 每10分钟校准一次
                    } else {
                        nextDelay = ticker.intervalMillis;
                    }
                    // The next tick is posted before the listeners run, so its delay is measured
                    // from now and not from when the listeners finish.
                    sendEmptyMessageDelayed(1, nextDelay);
                }
                com.lb.library.LogUtil.log(tag, "handleMessage");
                // Listeners are notified for every message that arrives, even when running is
                // false and no next tick was posted.
                for (TickListener listener : ticker.listeners) {
                    if (listener != null) {
                        listener.onTick();
                    }
                }
            }
        }
    }
}
