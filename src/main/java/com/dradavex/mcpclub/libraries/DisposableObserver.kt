/*
 * Base Rx observer that ties each subscription to a screen's composite disposable and hides the
 * shared progress dialog when the stream ends or fails. Each constructor sets one owner, either a
 * fragment or an activity, and leaves the other null. Subclasses still supply onNext.
 */
package com.dradavex.mcpclub.libraries


import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.dialog.ProgressDialogSingleton

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class DisposableObserver<T> : Observer<T> {

    protected var activity: BaseActivity? = null
    protected var fragment: BaseFragment? = null

    constructor(fragment: BaseFragment) {
        this.fragment = fragment
    }

    constructor(activity: BaseActivity) {
        this.activity = activity
    }

    override fun onSubscribe(d: Disposable) {
        // Registering the disposable with the owner's composite lets the owner dispose it, and
        // only the non-null owner receives it.
        fragment?.addToCompositeDisposable(d)
        activity?.addToCompositeDisposable(d)
    }

    override fun onError(e: Throwable) {
        // For a fragment owner, the dialog is dismissed against its host activity, which is null
        // once the fragment is detached.
        ProgressDialogSingleton.dismiss(activity ?: fragment?.activity)
    }

    override fun onComplete() {
        ProgressDialogSingleton.dismiss(activity ?: fragment?.activity)
    }

}
