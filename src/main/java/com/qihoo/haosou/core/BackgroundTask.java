/*
 * Runs a one-shot background job and returns its progress and result to the main thread.
 * executeOnExecutor checks and advances status, calls onPreExecute, stores the params in the
 * WorkerCallable and submits the FutureTask that wraps it. The worker runs doInBackground and
 * posts the result through the shared MainHandler. The future's done() posts a null result itself
 * only when cancellation kept the worker from starting. MainHandler then calls finish or
 * onProgressUpdate on the main looper, and the default serial executor feeds one task at a time
 * into the thread pool.
 */
package com.qihoo.haosou.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One-shot task: doInBackground runs on an executor thread, while onPreExecute runs on the
 * calling thread, and progress, result and cancel callbacks run on the main looper. Each instance
 * can be executed only once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
   /**
    * Carries the task and its values inside a Message: a result travels as a one-element array
    * read back as data[0], while progress values travel as the array given to publishProgress.
    */
   private static class TaskPayload<Data> {
      final BackgroundTask task;
      final Data[] data;

      TaskPayload(BackgroundTask task, Data... data) {
         this.task = task;
         this.data = data;
      }
   }
   private static final ThreadFactory threadFactory;
   private static final BlockingQueue<Runnable> workQueue;

   public static final Executor threadPoolExecutor;
   public static final Executor serialExecutor;
   public static final Executor fixedThreadPool;

   private static final MainHandler handler = new MainHandler(Looper.getMainLooper());
   private static volatile Executor defaultExecutor;

   static {
      // Numbers threads from 1 with a counter shared by both pools that use this factory, and sets
      // priority 4, one below Thread.NORM_PRIORITY.
      threadFactory = new ThreadFactory() {
         private final AtomicInteger threadNumber = new AtomicInteger(1);

         public Thread newThread(Runnable runnable) {
            Thread newThread = new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
            newThread.setPriority(4);
            return newThread;
         }
      };
      // With 5 core threads, the pool adds threads (up to 128, idle ones exiting after 2 seconds)
      // only once these 64 slots are full; beyond that, DiscardOldestPolicy removes the oldest
      // queued task, which then never runs.
      workQueue = new LinkedBlockingQueue(64);
      threadPoolExecutor = new ThreadPoolExecutor(5, 128, 2, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
      serialExecutor = new SerialExecutor();
      fixedThreadPool = Executors.newFixedThreadPool(3, threadFactory);
      // By default execute runs tasks one at a time, in submission order.
      defaultExecutor = serialExecutor;
   }

   /**
    * Written by executeOnExecutor on the calling thread and by finish on the main thread, and read
    * by getStatus from any thread.
    */
   private volatile Status status;
   /**
    * Kept apart from the future's own state, so it stays true even when future.cancel returns
    * false.
    */
   private final AtomicBoolean cancelRequested;
   private final AtomicBoolean taskInvoked;
   private final WorkerCallable<Params, Result> worker;
   private final FutureTask<Result> future;

   public enum Status {
      PENDING, RUNNING, FINISHED;
   }

   public BackgroundTask() {
      this.status = Status.PENDING;
      this.cancelRequested = new AtomicBoolean();
      this.taskInvoked = new AtomicBoolean();
      this.worker = new WorkerCallable<Params, Result>() {
         @Override
         public Result call() {
            // Set before anything else, so done() will not post a second result once the worker
            // has been entered.
            BackgroundTask.this.taskInvoked.set(true);
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // If doInBackground throws, nothing is posted here and done() rethrows the failure
            // instead.
            return BackgroundTask.this.postResult(BackgroundTask.this.doInBackground(this.params));
         }
      };
      this.future = new FutureTask<Result>(this.worker) {
         @Override
         protected void done() {
            try {
               // get() does not block here, because done() runs only after the future has
               // completed.
               BackgroundTask.this.dispatchResult(get());
            } catch (InterruptedException e) {
            } catch (ExecutionException e2) {
               throw new RuntimeException("An error occured while executing doInBackground()", e2.getCause());
            } catch (CancellationException e3) {
               // Null stands in as the result, so the cancel callback can still run when the
               // worker never started.
               BackgroundTask.this.dispatchResult(null);
            }
         }
      };
   }

   // Posts the result only if the worker never ran (e.g. cancelled before start).
   private void dispatchResult(Result result) {
      // Example: cancel before the executor picks up the future; call() never runs, taskInvoked
      // stays false, and null is posted here.
      if (!this.taskInvoked.get()) {
         postResult(result);
      }
   }

   private Result postResult(Result result) {
      handler.obtainMessage(1, new TaskPayload(this, result)).sendToTarget();
      // Returns the value unchanged so call() can also return it as the future's value.
      return result;
   }

   public final Status getStatus() {
      return this.status;
   }

   protected void onPreExecute() {
   }

   protected void onPostExecute(Result result) {
   }

   protected void onProgressUpdate(Progress... progressArr) {
   }

   protected void onCancelledWithResult(Result result) {
      onCancelled();
   }

   protected void onCancelled() {
   }

   public final boolean isCancelled() {
      return this.cancelRequested.get();
   }

   /**
    * The flag is set first, so finish takes the cancelled branch whenever its message is handled
    * after this call, even if the future had already completed.
    */
   public final boolean cancel(boolean mayInterruptIfRunning) {
      this.cancelRequested.set(true);
      return this.future.cancel(mayInterruptIfRunning);
   }

   protected abstract Result doInBackground(Params... paramsArr);

   public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
      return executeOnExecutor(defaultExecutor, params);
   }

   public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                                  Params... params) {
      // Status moves PENDING to RUNNING here and to FINISHED in finish, so any second execute
      // throws one of the two errors below.
      if (this.status != Status.PENDING) {
         switch (this.status) {
            case RUNNING:
               throw new IllegalStateException("Cannot execute task: the task is already running.");
            case FINISHED:
               throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            default:
               break;
         }
      }
      this.status = Status.RUNNING;
      // onPreExecute runs synchronously on the calling thread, before doInBackground can start.
      onPreExecute();
      // Stored before submission; the worker reads this field when it runs.
      this.worker.params = params;
      exec.execute(this.future);
      return this;
   }

   protected final void publishProgress(Progress... values) {
      // Progress published after cancel is dropped, but values already queued are still delivered.
      if (!isCancelled()) {
         handler.obtainMessage(2, new TaskPayload(this, values)).sendToTarget();
      }
   }

   private void finish(Result result) {
      if (isCancelled()) {
         onCancelledWithResult(result);
      } else {
         onPostExecute(result);
      }
      // Set only after the callback returns, so getStatus still reads RUNNING inside
      // onPostExecute.
      this.status = Status.FINISHED;
   }

   /**
    * Bound to the main looper, so handleMessage runs on the main thread whichever thread sent the
    * message.
    */
   private static class MainHandler extends Handler {
      public MainHandler() {
      }

      public MainHandler(Looper looper) {
         super(looper);
      }

      // what 1 delivers the result, what 2 delivers progress values
      @Override
      public void handleMessage(Message message) {
         TaskPayload payload = (TaskPayload) message.obj;
         switch (message.what) {
            case 1:
               payload.task.finish(payload.data[0]);
               break;
            case 2:
               payload.task.onProgressUpdate(payload.data);
               break;
            default:
               break;
         }
      }
   }

   private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
      Params[] params;

      private WorkerCallable() {
      }
   }

   /**
    * Runs commands one after another on threadPoolExecutor; active is non-null while one is in
    * flight.
    */
   private static class SerialExecutor implements Executor {
      Runnable active;
      final ArrayDeque<Runnable> tasks;

      private SerialExecutor() {
         this.tasks = new ArrayDeque<Runnable>();
      }

      public synchronized void execute(final Runnable command) {
         this.tasks.addLast(new Runnable() {
            public void run() {
               try {
                  command.run();
               } finally {
                  // The finally block schedules the next command even if this one throws.
                  SerialExecutor.this.scheduleNext();
               }
            }
         });
         // Starts the chain only when nothing is in flight; otherwise the running wrapper picks
         // this command up.
         if (this.active == null) {
            scheduleNext();
         }
      }

      protected synchronized void scheduleNext() {
         // An empty deque leaves active null, so the next execute restarts the chain.
         if ((this.active = this.tasks.pollFirst()) != null) {
            threadPoolExecutor.execute(this.active);
         }
      }
   }
}
