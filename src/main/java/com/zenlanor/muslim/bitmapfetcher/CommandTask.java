/*
 * Runs one cache command on the fetcher off the UI thread. The command is chosen by the Integer in
 * params[0]: 0 pauses work, 1 clears the cache, 2 flushes it and 3 closes it. Any other value does
 * nothing.
 */
package com.zenlanor.muslim.bitmapfetcher;

/**
 * Async task that runs a cache command on the image fetcher.
 */
public final class CommandTask extends BaseFetchTask
{
	final ImageFetcher loader;
	
	protected CommandTask(ImageFetcher loader)
	{
		this.loader = loader;
	}
	@Override
	protected final Object doInBackground(Object[] params)
	{
		switch((Integer)params[0])
		{
			case 0:
				this.loader.pauseWork();
				break;
			case 1:
				this.loader.clearCache();
				break;
			case 2:
				this.loader.flushCache();
				break;
			case 3:
				this.loader.closeCache();
				break;
			default:
				break;
		}
		return null;
	}

}
