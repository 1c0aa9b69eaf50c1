/*
 * Creates one shared PlayerManager lazily with double-checked locking, and plays audio by starting
 * PlayerService with the URL under the "voiceUrl" extra. The Intent is built once and reused, so
 * each play call overwrites the same extra before the service is started again.
 */
package com.lorvatix.business.utils

import android.content.Intent

import com.lorvatix.business.App
import com.lorvatix.business.service.PlayerService

class PlayerManager {

    private var intent: Intent? = null

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()


        /**
         * Volatile, so a thread doing the unlocked first check sees the instance that another
         * thread wrote inside the lock.
         */
        @Volatile
        private var instance: PlayerManager? = null
        fun getDefault(): PlayerManager? {
            if (instance == null) {
                synchronized(PlayerManager::class.java) {
                    if (instance == null) {
                        instance = PlayerManager()
                    }
                }
            }
            return instance
        }
    }

    fun play(sourceUrl: String) {
        if (intent == null) {
            intent = Intent(App.getAppContext(), PlayerService::class.java)
        }
        intent?.putExtra("voiceUrl", sourceUrl)
        App.getAppContext().startService(intent)
    }
}
