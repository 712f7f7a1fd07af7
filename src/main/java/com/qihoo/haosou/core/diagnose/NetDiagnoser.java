/*
 * Wraps the DiagnoseManager singleton in one eagerly created instance. startDiagnose passes the
 * context and URL through and adapts the listener, so that every update and the final result reach
 * the Callback as a Result. The returned UUID names the task in both callback methods.
 */
package com.qihoo.haosou.core.diagnose;

import android.content.Context;

import java.util.UUID;

/**
 * DiagnoseManager under the names the page-diagnosis feature uses: the same tasks (at most 3 at
 * once) and checkers, with results handed on as Result.
 */
public class NetDiagnoser {
    private static final NetDiagnoser instance = new NetDiagnoser();

    public interface Callback {
        void onDiagnoseUpdate(UUID taskId, Result result);

        void onDiagnoseComplete(UUID taskId, Result result);
    }

    public static class Result extends DiagnoseManager.DiagnoseResult {
        /**
         * Each callback gets a new Result filled with putAll from the manager's result object.
         */
        Result(DiagnoseManager.DiagnoseResult from) {
            putAll(from);
        }
    }

    public static NetDiagnoser getInstance() {
        return instance;
    }

    public UUID startDiagnose(Context context, String url, final Callback callback) {
        return DiagnoseManager.getInstance().startDiagnose(context, url, new DiagnoseManager.DiagnoseListener() {
            @Override
            public void onDiagnoseUpdate(UUID taskId, DiagnoseManager.DiagnoseResult result) {
                callback.onDiagnoseUpdate(taskId, new Result(result));
            }

            @Override
            public void onDiagnoseComplete(UUID taskId, DiagnoseManager.DiagnoseResult result) {
                callback.onDiagnoseComplete(taskId, new Result(result));
            }
        });
    }
}
