/*
 * RxJava retry rule that keeps retrying after a blocking pause until the attempt limit is reached,
 * and never retries an HTTP 401.
 */
package com.zenvalin.mobile_sdk.nubo.network.utils;

import io.reactivex.functions.BiPredicate;

import retrofit2.HttpException;

public class RetryCountPredicate implements BiPredicate<Integer, Throwable> {
	private final int _maxTries;
	private final long _delayBetweenTriesMs;

	public RetryCountPredicate(int maxTries, long delayBetweenTriesMs) {
		this._maxTries = maxTries;
		this._delayBetweenTriesMs = delayBetweenTriesMs;
	}

	private boolean isFatal(Throwable throwable) {
		return (throwable instanceof HttpException) && ((HttpException) throwable).code() == 401;
	}

	@Override
	public boolean test(Integer counter, Throwable throwable) throws Exception {
		// A negative limit means there is no limit. With a limit of 3, counters 1 and 2 retry and
		// counter 3 stops.
		if ((_maxTries >= 0 && counter >= _maxTries) || isFatal(throwable)) {
			return false;
		}

		Thread.sleep(_delayBetweenTriesMs);

		return true;
	}
}
