/*
 * Approximates a traceroute by running ping with increasing TTL values and reading which router
 * reported the expiry. Each probe runs on a single-thread executor and gets six seconds; a probe
 * that fails, times out or finds no network counts as a silent hop. trace first tests reachability
 * with TTL 30, then walks TTL from 1 to 30.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Traceroute {
    /**
     * One ping with a fixed TTL, run through an executor so the caller can time it out; call
     * returns a HopResult or throws when the output names no hop.
     */
    private static class HopProbe implements Callable {
        private String host;
        private int ttl;

        @Override
        public Object call() {
            return probe();
        }

        private HopProbe(String host, int ttl) {
            this.host = host;
            this.ttl = ttl;
        }

        /**
         * Throws IllegalArgumentException when ping printed nothing or no hop address parses; the
         * FutureTask wraps it in ExecutionException, which probeHop treats as a silent hop.
         */
        public HopResult probe() {
            String pingResult = runPing(host, ttl);
            if(TextUtils.isEmpty(pingResult)){
                throw new IllegalArgumentException();
            }
            if(TextUtils.isEmpty(parseHop(pingResult))){
                throw new IllegalArgumentException();
            }

            return new HopResult(ttl, parseHop(pingResult), parseTarget(pingResult));
        }

        private String runPing(String host, int ttl) {
            String cmd = String.format("", ttl);
            String res = "";
            // An invalid host gives empty output, which probe turns into a failure.
            if (!isValidHostName(host)) {
                return res;
            }
            try {
                Process process = Runtime.getRuntime().exec(cmd + host);
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    res += line + "\n";
                }
                // Any exec or read error falls through, returning whatever output was gathered.
                process.destroy();
            } catch (Exception ex) {
            }
            return res;
        }

        private static boolean isValidHostName(String host) {
            return host != null && host.length() > 0 && !host.startsWith("-")
                    && !java.util.regex.Pattern.compile("\\s").matcher(host).find();
        }

        private String parseHop(String result) {
            String hop = "";
            if (result.contains("From")) {
                result = result.substring(result.indexOf("From") + 5);
                if (result.contains("(")) {
                    hop = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
                } else {
                    String tempResult = result.substring(0, result.indexOf("\n"));
                    hop = tempResult.substring(0, tempResult.contains(":") ? tempResult.indexOf(":") : tempResult.indexOf(" "));
                }
            } else if (result.contains("from")) {
                hop = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
            }
            return hop;
        }

        private String parseTarget(String result) {
            String target = "";
            if (result.contains("PING")) {
                target = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
            }
            return target;
        }

        public static class HopResult {
            private int ttl;
            private String hop;
            private String target;

            public HopResult(int ttl, String hop, String target) {
                this.ttl = ttl;
                this.hop = hop;
                this.target = target;
            }

            public String getHop() {
                return hop;
            }

            public String getTarget() {
                return target;
            }

            public String toString() {
                return String.format("", ttl, hop);
            }
        }
    }

    public String trace(Context context, String host) {
        ExecutorService probeExecutor = Executors.newSingleThreadExecutor();

        String result = String.format("Trace to %s \n\n", host);
        String lastHopResult = "";
        // The TTL 30 probe only tests reachability; if it fails, the walk is skipped and a single
        // "1 - *" line is reported.
        HopProbe.HopResult hopResult = probeHop(context, probeExecutor, host, 30);
        if (hopResult != null) {
            int hopCount = 1;
            int maxHop = 30;
            while (hopCount <= maxHop) {
                hopResult = probeHop(context, probeExecutor, host, hopCount);

                if (hopResult == null) {
                    // A silent hop advances the TTL and pauses 500 ms before the next probe.
                    result += String.format("", hopCount++);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                result += hopResult.toString();
                // Stops when the hop is the target or its text equals the previous hop's text; the
                // loop condition also ends the walk after TTL 30.
                if (hopResult.getHop().equals(hopResult.getTarget()) || hopResult.toString().equals(lastHopResult)) {
                    break;
                } else {
                    ++hopCount;
                }

                lastHopResult = hopResult.toString();
            }
            probeExecutor.shutdown();
        } else {
            probeExecutor.shutdown();
            result += "1 - *\n";
        }
        return result;
    }

    /**
     * Returns null without probing when no network is connected; otherwise waits up to 6000 ms,
     * cancels the probe with interruption on timeout, and maps every failure to null.
     */
    private HopProbe.HopResult probeHop(Context context, ExecutorService executor, String host, int ttl) {
        if (!isNetworkAvailable(context)) {
            return null;
        }

        FutureTask probeFuture = new FutureTask(new HopProbe(host, ttl));
        executor.execute(probeFuture);

        try {
            HopProbe.HopResult hopResult = (HopProbe.HopResult) probeFuture.get(6000, TimeUnit.MILLISECONDS);
            if (hopResult != null) {
                return hopResult;
            } else {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            return null;
        } catch (TimeoutException e) {
            probeFuture.cancel(true);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
