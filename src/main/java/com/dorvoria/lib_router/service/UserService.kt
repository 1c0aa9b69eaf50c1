/*
 * Declares login-state and stored-user operations; runIfLogin reports its outcome through
 * Callback, as onSuccess with a user or onCancel.
 */
package com.dorvoria.lib_router.service

import com.selvivex.lib.router.interceptor.UserEntity

interface UserService {
    fun runIfLogin(callback: Callback)
    fun isLogin(): Boolean
    fun getLoginUser(): UserEntity
    fun saveUser(user: UserEntity)
    fun clearUserInfo(): Boolean
    fun logout()

    interface Callback {
        fun onSuccess(user: UserEntity)
        fun onCancel()
    }
}
