/*
 * A delayed Runnable base that carries the VideoPlayTask it acts on; subclasses implement run()
 * and read the task through getTask().
 */
package com.qihoo.gaia.video;

/**
 * A delayed job bound to the play task it times out.
 */
public abstract class TimeoutRunnable implements Runnable {

    private VideoPlayTask task;

    public VideoPlayTask getTask() {
        return task;
    }

    public void setTask(VideoPlayTask task) {
        this.task = task;
    }
}
