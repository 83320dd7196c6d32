package zuo.biao.library.base;

import android.app.Application;

import zuo.biao.library.util.DataKeeper;

/**
 * Replacement for ZBLibrary's BaseApplication (a source module no registry serves): the
 * Application the app extends, keeping the running instance and starting the library's storage.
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
		DataKeeper.init(this);
	}
}
