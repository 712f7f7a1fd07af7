/*
 * Runs a fixed sequence of checkers for a url on one background thread per request and reports the
 * growing result to a listener. startDiagnose registers a DiagnoseThread in the shared static task
 * map and starts it. The thread runs each checker in order against one shared result map, sends a
 * copy after each checker and the full map at the end. cancelDiagnose only clears the thread's
 * running flag, which is checked between steps, so a checker already running finishes first and no
 * later callbacks arrive.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;
import android.util.Pair;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class DiagnoseManager {

    public interface DiagnoseListener {
        public void onDiagnoseUpdate(UUID taskId, DiagnoseResult result);
        public void onDiagnoseComplete(UUID taskId, DiagnoseResult result);
    }

    public interface DiagnoseChecker {
        public void check(Context context, String url, DiagnoseResult result);
    }

    /**
     * Live tasks keyed by id, shared by all callers and by the threads that remove themselves, so
     * every access locks this map.
     */
    private static final Map<UUID, DiagnoseThread> tasks = new HashMap<UUID, DiagnoseThread>();
    private static DiagnoseManager instance = new DiagnoseManager();

    private DiagnoseChecker[] checkers;


    private DiagnoseManager() {
        // This array order is the order the checks run and the order results appear in updates.
        checkers = new DiagnoseChecker[]{
                new DeviceChecker(),
                new NetworkChecker(),
                new ExternalIpChecker(),
                new NslookupChecker(),
                new PingChecker(),
                new TracerouteChecker()
        };
    }

    public static DiagnoseManager getInstance() {
        return instance;
    }

    public UUID startDiagnose(Context context, String url, DiagnoseListener listener) {
        // 最多同时运行3个诊断任务
        synchronized (tasks) {
            // Returns null instead of a task id when three tasks are registered, so callers must
            // handle null.
            if (tasks.size() == 3) {
                return null;
            }
        }
        DiagnoseThread task = new DiagnoseThread(context, url, listener);
        synchronized (tasks) {
            tasks.put(task.getTaskId(), task);
        }

        // The task is in the map before it starts, so its own finally-block removal finds it and a
        // cancel issued right after this call reaches it.
        task.start();
        return task.getTaskId();
    }

    public void cancelDiagnose(UUID taskId) {
        DiagnoseThread task = null;
        synchronized (tasks) {
            task = tasks.get(taskId);
        }
        if (task != null) {
            task.cancel();
        }
    }

    class DiagnoseThread extends Thread {
        private Context context;
        private String url;
        private DiagnoseListener listener;
        private UUID taskId;
        private AtomicBoolean running;

        public DiagnoseThread(Context context, String url, DiagnoseListener listener) {
            this.context = context;
            this.url = url;
            this.listener = listener;
            this.taskId = UUID.randomUUID();
            this.running = new AtomicBoolean(false);
        }

        public UUID getTaskId() {
            return taskId;
        }

        @Override
        public void run() {
            running.set(true);
            try {
                DiagnoseResult result = new DiagnoseResult();
                result.put("url", url);
                String host = null;
                try {
                    // A url without a scheme, such as a bare host name, parses with a null host,
                    // so the whole string is used. An unparsable url ends the run with no
                    // completion callback, and the finally block still frees the task.
                    host = new URI(url).getHost();
                    if (host == null) {
                        host = url;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return;
                }


                for (DiagnoseChecker checker : checkers) {
                    if (!running.get()) {
                        return;
                    }

                    // A failing checker is printed and skipped: later checkers still run and no
                    // update is sent for it.
                    try {
                        checker.check(context, host, result);
                        if (!running.get()) {
                            return;
                        }

                        if (listener != null) {
                            // Listeners get a clone, so values written by later checkers do not
                            // change the map they already hold.
                            listener.onDiagnoseUpdate(taskId, (DiagnoseResult)result.clone());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (!running.get()) {
                    return;
                } else {
                    if (listener != null) {
                        listener.onDiagnoseComplete(taskId, result);
                    }
                }
            } finally {
                // Runs on every exit path, including cancel and the bad-url return, so the slot
                // counted by the three-task cap is freed.
                synchronized (tasks) {
                    tasks.remove(taskId);
                }
                running.set(false);
            }
        }

        public void cancel() {
            running.set(false);
        }
    }

    public static class DiagnoseResult extends HashMap<String, String> {
        private static final Pair[] labels = {
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", ""),
                new Pair("", "")
        };

        /**
         * Appends each label and its value in labels order and stops at the first key with no
         * value, dropping all later entries; the end marker is added only when every label has a
         * value.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < labels.length; ++i) {
                if (get(labels[i].first) != null) {
                    sb.append(labels[i].second).append("\n").append(get(labels[i].first)).append("\n\n");
                    if(i == labels.length-1){
                        sb.append("---END---");
                    }
                } else {
                    break;
                }
            }
            return sb.toString();
        }
    }

}
