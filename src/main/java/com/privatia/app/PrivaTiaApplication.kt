/*
 * The app's process-wide state: the stored session and the repository every screen reaches
 * through PrivaTiaApplication.instance.
 */
package com.privatia.app

import android.app.Application
import com.privatia.app.data.api.createApi
import com.privatia.app.data.local.TokenStore
import com.privatia.app.data.repository.AppRepository

class PrivaTiaApplication : Application() {
    val tokenStore: TokenStore by lazy { TokenStore(this) }

    // Built on first use, so the server address (privatia.apiBaseUrl) is read when the first
    // screen needs it.
    val repository: AppRepository by lazy { AppRepository(createApi(tokenStore), tokenStore) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: PrivaTiaApplication
            private set
    }
}
