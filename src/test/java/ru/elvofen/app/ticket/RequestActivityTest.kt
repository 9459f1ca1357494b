/*
 * Robolectric tests that drive the ticket request form end to end. Each test starts a local HTTP
 * server on a free port in a fresh temporary folder and points TicketAPIService at it. It then
 * opens RequestActivity through the camera screen's request button and reaches the form through
 * TicketFragment's binding. Helpers type into the fields, submit and wait for the status to leave
 * the sending state, dispatch taps of a chosen length, and read back the tickets file the server
 * writes. The server must be up before the base URL can name its port.
 */
package ru.elvofen.app.ticket

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.elvofen.app.ArScreen
import ru.elvofen.app.R
import ru.elvofen.app.databinding.TicketFragmentBinding
import ru.elvofen.app.ticket.API.TicketAPIService
import java.io.File
import java.net.ServerSocket

/** The request screen, reached from the camera screen's footer; the ticket goes to the local server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RequestActivityTest {

    /**
     * Gives each test an empty root, so tickets.txt does not exist until the server stores a
     * ticket; the error test relies on that.
     */
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: LocalServer
    private lateinit var activity: RequestActivity
    private lateinit var form: TicketFragmentBinding

    private val phone = "+7 (900) 123-45-67"

    @Before fun start() {
        // Port 0 lets the system choose a free port, which port() then reports.
        server = LocalServer.start(folder.root, 0)
        // The base URL is static state shared by all tests, so every test sets it again; the error
        // test later repoints it at a closed port.
        TicketAPIService.baseUrl = "http://127.0.0.1:${server.port()}/"
        val camera = ArScreen.start()
        // The screen is reached through the real button, and the intent it starts is fed to
        // buildActivity, so whatever the camera screen puts in it reaches RequestActivity.
        camera.findViewById<View>(R.id.request_bt).performClick()
        val opened = shadowOf(camera).nextStartedActivity
        assertEquals(RequestActivity::class.java.name, opened.component!!.className)
        activity = Robolectric.buildActivity(RequestActivity::class.java, opened).setup().get()
        form = (activity.supportFragmentManager.findFragmentById(R.id.ticketFragment) as TicketFragment).binding
        // Robolectric holds posted main-thread tasks until told to run them, so bindings and
        // visibility changes appear only after this.
        idle()
    }

    @After fun stop() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Types each value into its field, as the keyboard would. */
    private fun fill(name: String, message: String, phone: String, city: String) {
        // Calls setText on every field, including the city field inside its layout; the non-null
        // assertion fails if that layout has no edit text.
        listOf(form.name to name, form.message to message, form.emailOrPhone to phone, form.cityLayout.editText!! to city)
            .forEach { (view, text) -> view.setText(text) }
        idle()
    }

    private fun submit(): TicketStatus {
        form.submitButton.performClick()
        // SENDING is posted before the call is made, so its rebind runs before any reply is shown.
        val looper = shadowOf(Looper.getMainLooper())
        // Runs one main-thread task at a time, so the loop stops exactly when the sending panel
        // shows, before a fast reply can hide it again.
        while (form.stateSending.visibility != View.VISIBLE && !looper.isIdle) looper.runOneTask()
        assertEquals(View.VISIBLE, form.stateSending.visibility)
        // Polls up to 100 × 50 ms = 5 s for the reply from the network thread; on timeout it
        // returns the current status and lets the caller's assertion report it.
        repeat(100) {
            if (form.stateSending.visibility != View.VISIBLE) return form.viewModel!!.status
            Thread.sleep(50)
            idle()
        }
        return form.viewModel!!.status
    }

    private fun tap(view: View, millis: Long) {
        // Down at time 1000 and up at 1000 + millis; the tests use 50 ms as a short tap and 300 ms
        // as a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + millis, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Focuses the phone field; Robolectric's activity answers currentFocus only as told. */
    private fun focusPhone() {
        form.emailOrPhone.requestFocus()
        shadowOf(activity).setCurrentFocus(form.emailOrPhone)
    }

    /**
     * readText throws if the file was never written, so the error test checks exists() instead.
     */
    private fun tickets() = File(folder.root, "tickets.txt").readText()

    @Test fun filledFormIsSentAndStoredThenCleared() {
        fill("Ivan", "Hello", phone, "Kazan")
        assertTrue(form.submitButton.isEnabled)
        assertEquals(TicketStatus.SUCCESS, submit())
        // Of the three state panels, only the success one shows.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(form.stateBegin, form.stateError, form.stateSuccess).map { it.visibility })
        // The server appends one JSON line per ticket: the four form fields in form order, plus a
        // target_email field the form never asks for.
        assertEquals("{\"user_name\":\"Ivan\",\"message\":\"Hello\",\"email_or_phone\":\"$phone\",\"city\":\"Kazan\"," +
                "\"target_email\":\"support@ticket-server.example\"}\n", tickets())

        // Try again resets the form: the begin panel returns, every field is emptied, and submit
        // is disabled again.
        activity.findViewById<View>(R.id.tryAgainWhenSuccess).performClick()
        idle()
        assertEquals(View.VISIBLE, form.stateBegin.visibility)
        assertEquals(listOf("", "", "", ""), listOf(form.name, form.message, form.emailOrPhone, form.cityLayout.editText!!).map { it.text.toString() })
        assertFalse(form.submitButton.isEnabled)
    }

    @Test fun submitNeedsEveryFieldAndAPhoneOrEmail() {
        val valid = listOf("Ivan", "Hello", phone, "Kazan")
        // Bad values per field index: empty everywhere, and for the contact field also an e-mail
        // with no dot after the @ and a short dashed number.
        val bad = listOf(listOf(""), listOf(""), listOf("", "ivan@mail", "900-123-456"), listOf(""))
        // Each bad value replaces only one field of an otherwise valid set, so a disabled button
        // is due to that field alone.
        for (field in 0..3) for (value in bad[field]) {
            val values = valid.toMutableList().apply { set(field, value) }
            fill(values[0], values[1], values[2], values[3])
            assertFalse("$values", form.submitButton.isEnabled)
        }
        // Either a formatted phone or a full e-mail makes the contact field acceptable.
        for (contact in listOf(phone, "ivan@mail.ru")) {
            fill(valid[0], valid[1], contact, valid[3])
            assertTrue(contact, form.submitButton.isEnabled)
        }
    }

    @Test fun leavingAnInvalidPhoneShowsErrorUntilItIsValid() {
        val layout = activity.findViewById<CustomTextInputLayout>(R.id.emailOrPhoneLayout)
        val outside = activity.findViewById<View>(R.id.viewContainer)
        focusPhone()
        // A short tap outside the form takes focus from the field; with the field empty, no error
        // is shown.
        tap(outside, 50)
        assertFalse(form.emailOrPhone.hasFocus())
        assertNull(layout.error)  // an empty field is left alone

        focusPhone()
        fill("", "", "123", "")
        assertNull(layout.error)  // typing never raises it
        // A 300 ms press counts as long, so focus and the keyboard stay.
        tap(outside, 300)
        assertTrue(form.emailOrPhone.hasFocus())  // a long press keeps the keyboard and focus
        tap(outside, 50)
        assertFalse(form.emailOrPhone.hasFocus())
        assertEquals(activity.getString(R.string.not_like_phone), layout.error)

        // A valid number clears the error as it is typed, without the field losing focus.
        fill("", "", phone, "")
        assertNull(layout.error)
    }

    @Test fun refusedOrUnreachableServerShowsErrorAndKeepsTheFields() {
        // A single space fills the name for the form's check, but the server treats it as missing
        // and rejects the ticket.
        fill(" ", "Hello", phone, "Kazan")  // blank to the server, filled to the form
        assertEquals(TicketStatus.ERROR, submit())
        // Assumes the error panel's second child is its message text.
        val errorText = form.stateError.getChildAt(1) as TextView
        assertEquals(View.VISIBLE, form.stateError.visibility)
        assertEquals("1 Field user_name is required", errorText.text.toString())
        // A rejected ticket is not stored, so the file is never created.
        assertFalse(File(folder.root, "tickets.txt").exists())

        activity.findViewById<View>(R.id.tryAgainWhenError).performClick()
        idle()
        assertEquals(View.VISIBLE, form.stateBegin.visibility)
        // Unlike success, an error keeps what was typed, including the blank name.
        assertEquals(" ", form.name.text.toString())

        // The socket is closed as soon as its free port is read, so nothing listens there and the
        // connection is refused; the error text then names that host and port.
        val port = ServerSocket(0).use { it.localPort }
        TicketAPIService.baseUrl = "http://127.0.0.1:$port/"
        assertEquals(TicketStatus.ERROR, submit())
        assertTrue(errorText.text.toString(), errorText.text.contains("127.0.0.1:$port"))
    }

    /**
     * Uses the view model directly, with no fragment, to send a null city.
     */
    @Test fun viewModelSubmitSendsMoscowForANullCity() {
        val model = TicketViewModel()
        model.userName.value = "Ivan"
        model.message.value = "Hello"
        model.phoneOrEmail.value = phone
        model.city.value = null
        val result = model.submit()
        // submit returns LiveData; this polls up to 5 s, running main-thread tasks so the reply
        // can be posted.
        repeat(100) { if (result.value?.status != TicketStatus.SUCCESS) { Thread.sleep(50); idle() } }
        assertEquals(TicketStatus.SUCCESS, result.value?.status)
        assertTrue(tickets(), tickets().contains("\"city\":\"Moscow\""))
    }

    @Test fun contactIconsHideWhenEmptyAndOpenTheirUri() {
        // Viber is the one icon expected hidden, since the test name says icons hide when their
        // link is empty.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viber).visibility)
        for ((id, url) in listOf(R.id.web to R.string.contacts_site_url, R.id.phone to R.string.contacts_phone_url,
                R.id.watsup to R.string.contacts_watsup_url, R.id.telegram to R.string.contacts_telegram_url,
                R.id.instagram to R.string.contacts_instagram_url, R.id.linkWithUsText to R.string.how_to_create_photo_link)) {
            val view = activity.findViewById<View>(id)
            assertEquals(View.VISIBLE, view.visibility)
            view.performClick()
            // Each click's intent is taken from the queue right away, so every loop pass checks
            // only its own icon.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(activity.getString(url), intent.dataString)
        }
    }

    @Test fun linkWithUsTextToastsWhenNothingOpensIt() {
        // Makes startActivity throw ActivityNotFoundException when no activity resolves the
        // intent; the screen catches it and shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.findViewById<View>(R.id.linkWithUsText).performClick()
        assertEquals(activity.getString(R.string.ActivityNotFoundException), ShadowToast.getTextOfLatestToast())
    }
}
