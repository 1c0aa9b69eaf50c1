/*
 * Helpers shared by the repositories and screens. transform turns a Retrofit Response stream into
 * a stream of its body, maps business and HTTP failures to BusinessException or
 * InvalidLoginException, and runs on the io scheduler with results delivered on the main thread.
 * It dismisses GlobalLoading on completion or error. interceptError turns a failure into a
 * user-facing message; showAPIError toasts that message and printAPIError logs it.
 */
package com.lorvatix.business.data

import android.app.Activity
import com.google.gson.Gson
import com.selvivex.library.utils.NetWorkUtils
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.library.utils.ToastUtils
import com.orhanobut.logger.Logger
import com.lorvatix.business.R
import com.lorvatix.business.data.retrofit.exception.BusinessException
import com.lorvatix.business.data.retrofit.exception.InvalidLoginException
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.utils.ActivityUtil
import com.lorvatix.business.widget.loading.GlobalLoading
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Response

fun <T> transform(observable: Observable<Response<T>>): Observable<T> {
    return observable.flatMap {
        val code = it.code().toString()
        // The HTTP status is sorted by its first digit as text. A 2xx reads the body's business
        // code, a 5xx gets a fixed message, and anything else, such as a 404, parses the error
        // body.
        if (code.startsWith("2")) {
            // A 2xx response must carry a non-null BaseProtocol body for this cast to succeed.
            val protocol = it.body() as BaseProtocol<*>
            when (protocol.code) {
                // Business code 0 is success, and the whole body is emitted, not only its data.
                0 -> Observable.just(it.body()!!)
                // 这几个业务码按登录失效处理
                16, 28, 31 -> Observable.error(InvalidLoginException(protocol.message))
                else -> Observable.error(BusinessException(protocol.message))
            }
        } else if (code.startsWith("5")) {
            Observable.error(BusinessException(it.code(), "服务不可用"))
        } else {
            val str = it.errorBody()?.string()
            // Expects a JSON error body so that a server message can be shown. If its message is
            // empty, the HTTP reason phrase is used instead.
            val result: BaseProtocol<*> = Gson().fromJson(str, BaseProtocol::class.java)
            val msg = if (result.message.isEmpty()) it.message() else result.message
            Observable.error(BusinessException(it.code(), msg))
        }
    }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io())
            .doOnComplete {
                // Dismissal runs through an empty Completable observed on the main thread, both
                // when the stream completes and when it fails.
                Completable.complete().observeOn(AndroidSchedulers.mainThread()).subscribe {
                    GlobalLoading.getDefault().dismiss()
                }
            }
            .doOnError {
                Completable.complete().observeOn(AndroidSchedulers.mainThread()).subscribe {
                    GlobalLoading.getDefault().dismiss()
                }
            }
}

fun createRequestBody(requestParams: JSONObject): RequestBody {
    // The JSONObject is serialised with toString and sent as UTF-8 JSON.
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParams.toString())
}
fun createRequestBody(requestParams: String): RequestBody {
    // The string is sent unchanged as the body, so an empty string gives an empty body.
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParams)
}

fun interceptError(throwable: Throwable, context: Activity): String {
    // Connectivity is checked first, so with no network the no_net text is returned whatever the
    // throwable is.
    val msg = if (!NetWorkUtils.isNetConnected(context)) {
        context.getString(R.string.no_net)
    } else {
        when (throwable) {
            is BusinessException -> {
                if (throwable.message.isNullOrEmpty()) context.getString(R.string.request_error) else throwable.message!!
            }
            is InvalidLoginException -> {
                val tip = if (throwable.message.isNullOrEmpty()) context.getString(R.string.login_invalid) else throwable.message!!
                // The stored token is removed before LoginActivity is started, so the login screen
                // opens with no saved session.
                SharePreferenceUtils.remove(context, "token")
                ActivityUtil.startWithLoginState(context, LoginActivity())
                tip
            }
            else -> {
                if (throwable.message.isNullOrEmpty()) context.getString(R.string.system_error) else throwable.message!!
            }
        }
    }
    // The global loader is dismissed on every call, whichever branch produced the message.
    GlobalLoading.getDefault().dismiss()
    return msg
}

fun showAPIError(context: Activity, t: Throwable) {
    ToastUtils.showShortToast(context, interceptError(t, context))
    t.printStackTrace()
}

fun printAPIError(context: Activity, t: Throwable) {
    // Only logs the message, but interceptError's side effects still happen: the loader is
    // dismissed and, for an invalid login, the token is removed and the login screen opened.
    Logger.d(interceptError(t, context))
}

// The same helpers in the forms the repositories and screens call them: as extensions, and with
// the screen as receiver. The JVM names keep them apart from the plain functions above.
@JvmName("transformResponse")
fun <T> Observable<Response<T>>.transform(): Observable<T> = transform(this)

@JvmName("jsonRequestBody")
fun JSONObject.createRequestBody(): RequestBody = createRequestBody(this)

@JvmName("textRequestBody")
fun String.createRequestBody(): RequestBody = createRequestBody(this)

@JvmName("interceptErrorOf")
fun Throwable.interceptError(context: Activity): String = interceptError(this, context)

@JvmName("showAPIErrorOn")
fun Activity.showAPIError(t: Throwable) = showAPIError(this, t)

@JvmName("printAPIErrorOn")
fun Activity.printAPIError(t: Throwable) = printAPIError(this, t)
