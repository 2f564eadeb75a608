/*
 * Callable base that carries an array of typed input parameters.
 */
package com.zenlanor.muslim.bitmapfetcher;

import java.util.concurrent.Callable;

abstract class AsyncWorkTask<Params, Result> implements Callable<Result> {
	Params[] params;

}
