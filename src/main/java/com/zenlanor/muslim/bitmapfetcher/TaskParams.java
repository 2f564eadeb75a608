/*
 * Bundles a fetch task with its arguments for passing through a Message.
 */
package com.zenlanor.muslim.bitmapfetcher;

final class TaskParams<Data> {
	final BaseFetchTask worker;
	final Data[] args;

	TaskParams(BaseFetchTask worker, Data... args) {
		this.worker = worker;
		this.args = args;
	}

}
