package com.zenlanor.muslim.ads;

/**
 * Called by AdVisibilityNotifier: show from showAll, hide from hideAll.
 */
public interface AdVisibilityListener {
	/**
	 * 显示
	 */
	public void show();
	/**
	 * 隐藏
	 */
	public void hide();
}
