// Stand-in for the React Native engine's SimpleSettableFuture: a value or an exception, set once.
package com.facebook.react.common.futures;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SimpleSettableFuture<T> {
    private final CountDownLatch mReadyLatch = new CountDownLatch(1);
    private volatile T mResult;
    private volatile Exception mException;

    public void set(T result) {
        // A second set is not checked here; the engine's future throws when a result was already
        // set.
        mResult = result;
        mReadyLatch.countDown();
    }

    public void setException(Exception exception) {
        mException = exception;
        mReadyLatch.countDown();
    }

    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!mReadyLatch.await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for result");
        }
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        return mResult;
    }
}
