/*
 * Sends elapsed run time to a Handler every 300 ms until exit() is called; each message's what is
 * the elapsed milliseconds, or -1 from maxTime onward.
 */
package com.smarthome.thread;

import android.os.Handler;

/**
 * the Thread for reporting the elapsed time within specific time.
 *
 */
public class ObtainDecibelThread extends Thread{
    /**
     * 控制ObtainDecibelThread运行或停止的变量
     */
    private volatile boolean running = true;
    /**
     * 起始时间
     */
    private long startTime = 0;
    /**
     * 最大音量计算时间
     */
    private long maxTime = 0;

    private Handler handler = null;

    public ObtainDecibelThread(long maxTime, Handler handler) {
        this.maxTime = maxTime;
        this.handler = handler;
    }

    /**
     * The volatile flag is read by the loop, which ends after its current sleep and one more
     * message.
     */
    public void exit() {
        running = false;
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        while (running) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Past maxTime, -1 repeats each tick until exit().
            if ((System.currentTimeMillis() - startTime) >= maxTime) {
                handler.sendEmptyMessage(-1); //time is end
            } else {
                handler.sendEmptyMessage((int) (System.currentTimeMillis() - startTime));
            }

        }

    }
}
