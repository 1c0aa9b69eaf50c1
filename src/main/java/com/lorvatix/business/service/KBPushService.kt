/*
 * Subclass of the push SDK's PushService that adds no behaviour.
 */
package com.lorvatix.business.service

import com.igexin.sdk.PushService

class KBPushService : PushService() {
}
