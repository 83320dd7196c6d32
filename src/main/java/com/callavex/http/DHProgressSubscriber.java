package com.callavex.http;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DHProgressSubscriber<T> implements Observer<T> 
{
	private static final String TAG = "ProgressSubscriber";

	// 转换数据接口
	private DHSubscriberListener subscriberListener;

	// 订阅句柄
	private Disposable disposable;

	private DHProgressHandler handler;

	/**
	 * 构造器
	 *
	 * @param subscriberListener  数据转化接口
	 */
	public DHProgressSubscriber(@NonNull DHSubscriberListener subscriberListener, boolean needShow) 
	{
		this.subscriberListener = subscriberListener;

		if (needShow)
		{
			handler = new DHProgressHandler(subscriberListener);
		}
	}

	/**
	 * 取消订阅
	 */
	public void closeSubscriber() 
	{
		// Only a live subscription is disposed, and the progress handler's queued messages are
		// cleared, the progress dismissed and the handler released in that same branch, so a
		// second call does nothing.
		if (disposable != null && !disposable.isDisposed()) 
		{
			disposable.dispose();

			if (handler != null) 
			{
				handler.removeCallbacksAndMessages(null);
				handler.obtainMessage(2).sendToTarget();
				handler = null;
			}
		}
	}

	/**
	 * 开始订阅事件
	 */
	public void onSubscriberStart() 
	{
		if (handler != null) 
		{
			handler.obtainMessage(1).sendToTarget();
		}
	}

	@Override
	public void onComplete() 
	{
		closeSubscriber();
	}

	@Override
	public void onError(Throwable e) 
	{
		closeSubscriber();

		if (subscriberListener != null) 
		{
			subscriberListener.onError(e);
		}
	}

	@Override
	public void onSubscribe(Disposable d) 
	{
		this.disposable = d;
	}

	@Override
	public void onNext(T t) 
	{
		// Cancels the upstream and stops the progress display before passing the value on, so the
		// first item is treated as the final result.
		closeSubscriber();

		if (subscriberListener != null) 
		{
			subscriberListener.onNext(t);
		}
	}
}
