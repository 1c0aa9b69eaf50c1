/*
 * Empty user type handed to the login success callback, holding no data.
 */
package com.selvivex.lib.router.interceptor

class UserEntity
