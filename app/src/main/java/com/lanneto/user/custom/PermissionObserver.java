package com.lanneto.user.custom;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A permission result observer: subclasses handle the result in onNext, the rest does nothing.
 */
public abstract class PermissionObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
