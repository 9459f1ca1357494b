/*
 * Builds a contacts screen where each messenger or site icon appears only when its URL string
 * resource has text, and a tap on it logs an analytics event and opens that URL with an
 * ACTION_VIEW intent. onCreate inflates the layout, then attaches keyboard-hiding touch listeners
 * across the container's view tree, then wires the icons and a help link, then calls initUIFooter
 * with Menu.CONTACTS. The touch listeners must come after setContentView, because only the views
 * that exist at that moment receive them.
 */
package ru.elvofen.app.ticket

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.yandex.metrica.YandexMetrica

import ru.elvofen.app.Menu
import ru.elvofen.app.R
import ru.elvofen.app.hideKeyboard
import ru.elvofen.app.initUIFooter
import ru.elvofen.app.openLink

class RequestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request)

        val layout = findViewById<ConstraintLayout>(R.id.viewContainer)
        setupHideKeyboard(layout)
        initUI()
        initUIFooter(arrayOf(Menu.CONTACTS))
    }

    /**
     * All six icons follow the same two steps. First, visibility is set from the icon's URL
     * resource. Then a tap reports an event and hands the URL to the system as an ACTION_VIEW
     * intent, and the system picks the app that handles it.
     */
    fun initUI() {

        findViewById<ImageView>(R.id.web)?.apply {
            // GONE rather than INVISIBLE, so a hidden icon takes no layout space; the resource is
            // compared against empty text.
            visibility = if (resources.getString(R.string.contacts_site_url) == "") View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.web)?.apply {
            setOnClickListener {
                YandexMetrica.reportEvent("CONTACTS_LINK_TAP")
                val contactsSiteHref = Intent(Intent.ACTION_VIEW)
                // The URL is read from resources again at tap time, not carried over from the
                // visibility check.
                contactsSiteHref.data = Uri.parse(resources.getString(R.string.contacts_site_url))
                startActivity(contactsSiteHref)
            }
        }

        findViewById<ImageView>(R.id.phone)?.apply {
            visibility = if (resources.getString(R.string.contacts_phone_url) == "") View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.phone)?.apply {
            setOnClickListener {
                YandexMetrica.reportEvent("CONTACTS_PHONE_TAP")
                val contactsPhoneHref = Intent(Intent.ACTION_VIEW)
                contactsPhoneHref.data = Uri.parse(resources.getString(R.string.contacts_phone_url))
                startActivity(contactsPhoneHref)
            }
        }

        findViewById<ImageView>(R.id.watsup)?.apply {
            visibility = if (resources.getString(R.string.contacts_watsup_url) == "") View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.watsup)?.apply {
            setOnClickListener {
                YandexMetrica.reportEvent("CONTACTS_WATSUP_TAP")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(resources.getString(R.string.contacts_watsup_url))
                startActivity(intent)
            }
        }

        findViewById<ImageView>(R.id.telegram)?.apply {
            visibility = if (resources.getString(R.string.contacts_telegram_url) == "") View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.telegram)?.apply {
            setOnClickListener {
                YandexMetrica.reportEvent("CONTACTS_TELEGRAM_TAP")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(resources.getString(R.string.contacts_telegram_url))
                startActivity(intent)
            }
        }
        findViewById<ImageView>(R.id.viber)?.apply {
            visibility = if (resources.getString(R.string.contacts_viber_url) == "") View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.viber)?.apply {
            setOnClickListener {
                YandexMetrica.reportEvent("CONTACTS_VIBER_TAP")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(resources.getString(R.string.contacts_viber_url))
                startActivity(intent)
            }
        }
        findViewById<ImageView>(R.id.instagram).apply {
            visibility = if (resources.getString(R.string.contacts_instagram_url) == "") View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.instagram)?.apply {
            setOnClickListener {
                YandexMetrica.reportEvent("CONTACTS_INSTAGRAM_TAP")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(resources.getString(R.string.contacts_instagram_url))
                startActivity(intent)
            }
        }

        // Unlike the icons, this link is never hidden here, and its string is passed to openLink
        // instead of a direct intent.
        findViewById<TextView>(R.id.linkWithUsText)
            .setOnClickListener {
                val linkString = resources.getString(R.string.how_to_create_photo_link)
                linkString.openLink(this)
            }
    }

    /**
     * Walks the view tree depth-first from the given view. It attaches a touch listener to every
     * view that is not an EditText or one of its subclasses, containers included, so a tap outside
     * text fields can call hideKeyboard.
     */
    fun setupHideKeyboard(view: View) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (view !is EditText) {
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    Log.w("onTouch", "currentMillis: ${event.eventTime}, event.dounTime: ${event.downTime}, event.deltaTime: ${event.eventTime - event.downTime} event.action: ${event.action}")
                    // Only a short tap counts: ACTION_UP must come less than 100 ms after
                    // ACTION_DOWN. A release at 80 ms hides the keyboard; a 150 ms press does not.
                    if (event.action == MotionEvent.ACTION_UP && event.eventTime - event.downTime < 100)
                        this@RequestActivity.hideKeyboard()
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false
                }
            })
        }

        //If a layout container, iterate over children and seed recursion.
        if (view is ViewGroup) {

            for (i in 0 until view.childCount) {

                val innerView = view.getChildAt(i)

                // Recursing into each child reaches nested containers too, so every descendant is
                // covered, not only direct children.
                setupHideKeyboard(innerView)
            }
        }
    }
}
