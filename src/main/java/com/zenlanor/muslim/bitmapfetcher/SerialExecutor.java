/*
 * Runs submitted commands one at a time in submission order, handing each to
 * BaseFetchTask.executor only after the previous one has finished.
 */
package com.zenlanor.muslim.bitmapfetcher;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

final class SerialExecutor implements Executor {
	Runnable active;
	Queue<Runnable> tasks = new LinkedList<Runnable>();

	@Override
	public final synchronized void execute(final Runnable command) {
		Runnable task = new Runnable() {
			final Runnable runnable = command;
			final SerialExecutor executor = SerialExecutor.this;
			@Override
			public final void run() {
				try {
					runnable.run();
				} finally {
					// Calling scheduleNext in finally advances the queue even when the command
					// throws.
					executor.scheduleNext();
				}
			}
		};
		tasks.offer(task);
		
		// A null active means nothing is running, so the new task starts at once.
		if (active == null) {
			scheduleNext();
		}
	}
	
	protected final synchronized void scheduleNext() {
		if ((active = tasks.poll()) != null) {
			BaseFetchTask.executor.execute(active);
		}
	}

}
