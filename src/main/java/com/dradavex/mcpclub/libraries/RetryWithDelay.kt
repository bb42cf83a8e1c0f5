/*
 * Has the shape of a retryWhen handler: each upstream error arrives on attempts and is mapped to
 * either a delay timer, which makes the stream resubscribe, or an error, which ends it. The four
 * listed APIManager exception types end the stream at once without counting. Any other error
 * increments retryCount, a field shared by every subscription using this instance and never reset.
 * With maxRetries 3, the first and second errors retry after the delay and the third is passed on,
 * so at most maxRetries minus one retries happen.
 */
package com.dradavex.mcpclub.libraries

import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.extensions.logDebug
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class RetryWithDelay(private val maxRetries: Int, private val retryDelayMillis: Int) : Function<Observable<out Throwable>, Observable<Long>> {
    private var retryCount: Int = 0

    override fun apply(attempts: Observable<out Throwable>): Observable<Long> {
        return attempts
                .flatMap(object : Function<Throwable, Observable<Long>> {
                    override fun apply(throwable: Throwable): Observable<Long> {
                        throwable.logDebug()
                        if (throwable is APIManager.APIException) return Observable.error(throwable)
                        if (throwable is APIManager.LoggedInInAnotherDeviceException) return Observable.error(throwable)
                        if (throwable is APIManager.ForceUpdateException) return Observable.error(throwable)
                        if (throwable is APIManager.BeaconAPIException) return Observable.error(throwable)
                        retryCount++
                        if (retryCount < maxRetries) {
                            return Observable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                        }
                        return Observable.error(throwable)
                    }
                })
    }
}
