/*
 * Shows a screen whose button opens GarreTixActivity with a "caller" extra, and checks whether a
 * built-in JSON sample decodes into AlbumMarkerSubItem. The check runs in onCreate, and a dialog
 * reports its result about one second later through the shared handler. onDestroy clears that
 * handler so no queued dialog outlives the activity.
 */
package ru.elvofen.app

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import cn.garretix.samples.helloarvideo.GarreTixActivity
import kotlinx.serialization.json.Json

class LoadActivity : AppCompatActivity() {

    /**
     * Shared by testJson, which queues the delayed dialog, and onDestroy, which drops anything
     * still queued.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load)

        findViewById<Button>(R.id.arbutton).setOnClickListener {
                //Start GarretixActivity
                val intent = Intent(this, GarreTixActivity::class.java)
                intent.putExtra("caller", "IntroActivity")

                startActivity(intent)
        }

        testJson()
    }

    fun testJson() {
        parceTestJson()
        var message: String = "Ваш JSON не парситься(невалидный)"
        // The message keeps its "invalid" text unless the decode check returns true.
        if (parceTestJson()) message = "Ваш JSON валидный"

        // The !! throws if the drawable resource cannot be loaded.
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_travel)!!
        icon.setColorFilter(0xff00ff00.toInt(), PorterDuff.Mode.MULTIPLY);

        // The handler is created on the main thread with the activity, so the dialog is built and
        // shown there about one second later, unless the activity is destroyed first. Both buttons
        // only close the dialog and log the button index.
        handler.postDelayed({
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Важное сообщение")
                    .setMessage(message)
                    .setIcon(icon)
                    .setNegativeButton("Нет, не хочу", { dialog, button ->
                        dialog.cancel()
                        Log.i("elvofen", button.toString())
                    })
                    .setPositiveButton("Ок, я красавчик", { dialog, button ->
                        dialog.cancel()
                        Log.i("elvofen", button.toString())
                    })

            val alert = builder.create()
            alert.show()
        }, 1000)
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message on this handler. This runs
        // before super so the queued dialog is never built for a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun parceTestJson(): Boolean {
        val jsonString = """{
    "mediaFileId":1,
    "maskFileId":2,
    "angle":0,
    "normolizedRect":{
        "x":0, "y":1, "w":2, "h":3
    }
}"""
        var result = false
        try {
            // Malformed JSON or a shape that does not match the class throws a RuntimeException
            // subclass, which is caught below. In that case result stays false.
            val albomMarkerSubItem = Json.decodeFromString(AlbumMarkerSubItem.serializer(), jsonString)
            if (albomMarkerSubItem.normolizedRect != null) {
                result = true
            }
        } catch (error: RuntimeException) {
            Log.e("elvofen", error.message)
        }

        // True only when decoding succeeded and normolizedRect is present.
        return result
    }

}
