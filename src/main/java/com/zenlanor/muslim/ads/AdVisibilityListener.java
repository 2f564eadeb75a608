package com.zenlanor.muslim.ads;

/**
 * Called by AdVisibilityNotifier: show2 from showAll, hide from hideAll.
 */
public interface AdVisibilityListener {
	/**
	 * 显示
	 */
	public void show2();
	/**
	 * 隐藏
	 */
	public void hide();
}
