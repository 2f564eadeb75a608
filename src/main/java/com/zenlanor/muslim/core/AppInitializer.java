package com.zenlanor.muslim.core;

import android.app.Application;

import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.notification.NotificationHelper;

/**
 * Early setup run from MuslimApplication.onCreate, before any screen opens.
 */
public final class AppInitializer {

	private static AppInitializer instance;

	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	/**
	 * FontManager and NotificationHelper keep the first context they are given for the life of the
	 * process, so they are created here with the application rather than with a screen.
	 */
	public void init(Application app) {
		FontManager.getInstance(app);
		NotificationHelper.getInstance(app);
	}
}
