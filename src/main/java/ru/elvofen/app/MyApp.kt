/*
 * Application class that installs multidex, then on creation starts AppMetrica analytics and push,
 * logs the push token and keeps itself in a static reference.
 */
package ru.elvofen.app

import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.push.YandexMetricaPush
import ru.elvofen.app.ddd.GLMeshRenderer

class MyApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Creating an extended library configuration.
        val configuration = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
// Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, configuration)
// Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)

        YandexMetricaPush.init(applicationContext)

        Log.w("push_token", "\"${YandexMetricaPush.getToken()}\"")
        // self stays null until the SDK setup above has run.
        self = this;

        GLMeshRenderer.logNativeLog("preview launch");
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load once
     * startup begins.
     */
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        MultiDex.install(this)
    }

    companion object {
        var self : MyApp?=null
    }


}
