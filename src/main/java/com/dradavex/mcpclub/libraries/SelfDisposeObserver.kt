/*
 * Observer that hands only the first item or the error to its callback and then disposes its
 * subscription; completion runs no callback.
 */
package com.dradavex.mcpclub.libraries

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SelfDisposeObserver<T>(
    var onNext: (t: T) -> Unit,
    var onError: (t: Throwable) -> Unit): Observer<T> {

    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: T) {
        onNext.invoke(t)
        // Disposing after the callback stops any later items from reaching this observer.
        disposable?.dispose()
    }

    override fun onError(e: Throwable) {
        onError.invoke(e)
        disposable?.dispose()
    }

    override fun onComplete() { }
}
