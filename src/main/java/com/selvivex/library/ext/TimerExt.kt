/*
 * Turns a Long count into a once-a-second RxJava countdown that starts at once and is observed on
 * the main thread. For example, 3L.timer gives ticks 0, 1 and 2 and then complete; the returned
 * Disposable cancels it.
 */
package com.selvivex.library.ext

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 计时器
 *
 * @param complete 完成
 * @param onNext 每秒进行的操作
 */
fun Long.timer(complete: () -> Unit, onNext: (Long) -> Unit): Disposable {
    return Observable
        .interval(0L, 1, TimeUnit.SECONDS)
        .take(this)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete {
            complete()
        }.subscribe {
            onNext(it)
        }
}
