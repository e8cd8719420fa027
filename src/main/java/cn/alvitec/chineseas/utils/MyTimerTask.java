package cn.alvitec.chineseas.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task at a fixed rate, the first run one period after start(). A stopped instance cannot
 * be started again (a TimerTask runs on one timer only): start() then does nothing; make a new one.
 */
public class MyTimerTask {
    private final long mPeriod;
    private final TimerTask mTask;
    private Timer mTimer;
    private boolean mStopped;

    public MyTimerTask(long periodMillis, TimerTask task) {
        mPeriod = periodMillis;
        mTask = task;
    }

    public synchronized void start() {
        if (mTimer == null && !mStopped) {
            // A daemon thread, so a forgotten timer does not keep the process alive.
            mTimer = new Timer(true);
            mTimer.scheduleAtFixedRate(mTask, mPeriod, mPeriod);
        }
    }

    public synchronized void stop() {
        mStopped = true;
        mTask.cancel();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
