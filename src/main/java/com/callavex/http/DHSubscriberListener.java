package com.callavex.http;

/**
 * What a DHProgressSubscriber hands on to its caller: the first value, or the error.
 */
public interface DHSubscriberListener<T> {

	void onNext(T t);

	void onError(Throwable e);
}
