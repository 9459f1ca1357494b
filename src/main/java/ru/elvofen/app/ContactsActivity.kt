/*
 * Contacts screen that turns taps on the site, phone and Instagram views into an analytics event
 * followed by an ACTION_VIEW intent built from a URL string resource. Each channel has a title
 * view and an icon view with identical handlers, so both report the same event name and open the
 * same URI. Views are found with safe calls, so a layout that lacks one of these ids simply leaves
 * it unwired. Setup ends by passing the CONTACTS menu entry to initUIFooter.
 */
package ru.elvofen.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yandex.metrica.YandexMetrica

class ContactsActivity: AppCompatActivity() {

    /**
     * initUI must run after setContentView, because findViewById searches the inflated layout and
     * would otherwise return null for every id, wiring nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
        initUI()
    }

    fun initUI() {
        findViewById<View>(R.id.siteTitle)?.setOnClickListener { view ->
            YandexMetrica.reportEvent("CONTACTS_LINK_TAP")
            // If no installed app handles the parsed URI, startActivity throws
            // ActivityNotFoundException and the tap does nothing.
            val i = Intent(Intent.ACTION_VIEW)
            // The URL is read from resources at tap time, so it follows the current
            // configuration's string value.
            i.data = Uri.parse(resources.getString(R.string.contacts_site_url))
            try { startActivity(i) } catch (e: ActivityNotFoundException) {}
        }
        findViewById<ImageView>(R.id.site)?.setOnClickListener { view ->
            YandexMetrica.reportEvent("CONTACTS_LINK_TAP")
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(resources.getString(R.string.contacts_site_url))
            try { startActivity(i) } catch (e: ActivityNotFoundException) {}
        }
        findViewById<View>(R.id.phone_title)?.setOnClickListener { view ->
            YandexMetrica.reportEvent("CONTACTS_PHONE_TAP")
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(resources.getString(R.string.contacts_phone_url))
            try { startActivity(i) } catch (e: ActivityNotFoundException) {}
        }
        // This icon handler duplicates the phone_title handler, so a change to the event name or
        // URI must be made in both places.
        findViewById<ImageView>(R.id.phone)?.setOnClickListener { view ->
            YandexMetrica.reportEvent("CONTACTS_PHONE_TAP")
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(resources.getString(R.string.contacts_phone_url))
            try { startActivity(i) } catch (e: ActivityNotFoundException) {}
        }
        findViewById<ImageView>(R.id.inst)?.setOnClickListener { view ->
            YandexMetrica.reportEvent("CONTACTS_INST_TAP")
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(resources.getString(R.string.contacts_instagram_url))
            try { startActivity(i) } catch (e: ActivityNotFoundException) {}
        }
        // Unlike the other title lookups this one is typed as TextView, so a view with this id of
        // another type would fail the cast.
        findViewById<TextView>(R.id.instagramm_title)?.setOnClickListener { view ->
            YandexMetrica.reportEvent("CONTACTS_INST_TAP")
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(resources.getString(R.string.contacts_instagram_url))
            try { startActivity(i) } catch (e: ActivityNotFoundException) {}
        }
        // Array(1){...} builds a one-element array and ignores the index passed to the lambda.
        initUIFooter(Array(1){Menu.CONTACTS})
    }
}
