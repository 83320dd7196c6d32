package zuo.biao.library.base;

import android.app.Application;

/**
 * Replacement for ZBLibrary's BaseApplication (a source module no registry serves): the
 * Application the app extends, keeping the running instance.
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
