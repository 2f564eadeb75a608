/*
 * A task runs when execute hands its FutureTask to the serial executor. The FutureTask calls the
 * worker, which marks the task invoked and posts the result of doInBackground to the shared
 * TaskHandler as message 1. If the task is cancelled before the worker starts, done() posts a null
 * result instead. Either way finish is reached once on the handler's thread, where it picks
 * onCancelled or onPostExecute. Progress goes through the same handler as message 2.
 */
package com.zenlanor.muslim.bitmapfetcher;

import android.os.Process;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task in the manner of AsyncTask: doInBackground runs on a worker thread, and
 * onProgressUpdate, onPostExecute or onCancelled on the thread that first loaded this class (the
 * main thread) through TaskHandler. execute runs tasks one at a time, in order.
 */
public abstract class BaseFetchTask {
	static final Executor executor = Executors.newFixedThreadPool(3);

	private static final Executor serialExecutor = new SerialExecutor();

	private static final TaskHandler handler = new TaskHandler();

	private final AsyncWorkTask<Object, Object> worker;

	private final FutureTask<Object> future;

	/**
	 * Set when the worker starts, so done() posts a result only for a task that never ran, and no
	 * result is posted twice.
	 */
	private final AtomicBoolean invoked = new AtomicBoolean();

	public BaseFetchTask() {
		worker = new AsyncWorkTask<Object, Object>() {
			@Override
			public Object call() {
				invoked.set(true);
				// Lowers the worker thread's priority so background work yields to the main
				// thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				return postResult(doInBackground(params));
			}
		};
		future = new FutureTask<Object>(worker) {
			@Override
			protected void done() {
				try {
					postResultIfNotInvoked(get());
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					// doInBackground threw; its cause is rethrown unchecked from done().
					throw new RuntimeException(e.getCause());
				} catch (CancellationException e) {
					postResultIfNotInvoked(null);
				}
			}
		};
	}

	private void postResultIfNotInvoked(Object result) {
		if (!invoked.get()) {
			postResult(result);
		}
	}

	private Object postResult(Object result) {
		handler.obtainMessage(1, new TaskParams<Object>(this, result)).sendToTarget();
		return result;
	}

	protected abstract Object doInBackground(Object[] params);

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled(Object result) {
	}

	protected void onProgressUpdate(Object[] values) {
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	public final BaseFetchTask execute(Object... params) {
		// Must be set before the future is queued, because the worker reads params only when call
		// runs.
		worker.params = params;
		serialExecutor.execute(future);
		return this;
	}

	protected final void publishProgress(Object... values) {
		if (!isCancelled()) {
			// Progress published after cancel is dropped here.
			handler.obtainMessage(2, new TaskParams<Object>(this, values)).sendToTarget();
		}
	}

	final void finish(Object result) {
		// A cancelled task gets onCancelled even if doInBackground finished, so onPostExecute
		// never sees a cancelled result.
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
	}

	final void onProgress(Object[] values) {
		onProgressUpdate(values);
	}
}
