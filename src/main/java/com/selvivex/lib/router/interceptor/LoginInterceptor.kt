/*
 * Router interceptor that lets a request through only when the user service reports a logged-in
 * user. The service is looked up once, lazily, through AppRouter. A user continues the chain with
 * onNext, and a cancel ends it with CODE_ERROR. One shared instance is exposed through the
 * companion.
 */
package com.selvivex.lib.router.interceptor

import com.selvivex.lib.router.AppRouter
import com.selvivex.lib.router.RC
import com.dorvoria.lib_router.service.UserService
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest
import com.sankuai.waimai.router.core.UriResult

class LoginInterceptor : UriInterceptor {
    override fun intercept(request: UriRequest, callback: UriCallback) {
        userService.runIfLogin(object :UserService.Callback{
            override fun onSuccess(user: UserEntity) {
               user?.let {
                   callback.onNext()
               }
            }

            override fun onCancel() {
                callback.onComplete(UriResult.CODE_ERROR)
            }
        })
    }

    companion object {
        /**
         * lazy uses synchronized initialisation by default, so all callers get the same instance.
         */
        val instance by lazy {
            LoginInterceptor()
        }
    }

    private val userService by lazy {
        AppRouter.getService(UserService::class.java, RC.SERVICE_USER)
    }

}
