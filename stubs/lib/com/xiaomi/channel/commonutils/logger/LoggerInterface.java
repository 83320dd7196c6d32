package com.xiaomi.channel.commonutils.logger;

/** Stand-in for the Xiaomi push SDK's logger type (a push service). */
public interface LoggerInterface {
	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
