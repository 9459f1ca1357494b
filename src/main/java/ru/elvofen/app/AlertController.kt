/*
 * Shows three kinds of dialog on a context that must be an Activity: a plain title and message
 * alert, a progress dialog built from a custom layout whose views are handed back for updates, and
 * a success dialog built from a custom layout. Each method puts the building steps in a local
 * function and either runs it on the calling thread or posts it with runOnUiThread. A positive
 * autoCloseTime starts a one-shot Timer that dismisses the dialog after that many seconds and then
 * ends its own thread; the two custom variants then run onCloseBehavior. The progress variant
 * makes a caller off the main thread wait until the UI thread has built the dialog, so it can
 * return the handles.
 */
package ru.elvofen.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class AlertController(val context: Context)
{
    /**
     * Returned by displayCustomProgressAlert: the caller updates progressBar and progressText and
     * can dismiss dialog itself.
     */
    class CustomProgress(
        val progressBar: ProgressBar,
        val progressText: TextView,
        val dialog: AlertDialog
    )

    fun displayAlert(
        title: String,
        message: String,
        forceUIThread: Boolean,
        onClickBehavior: (() -> Unit)? = null,
        autoCloseTime: Double = -1.0,
        cancelable: Boolean = true
    )
    {
        /**
         * Kept as a local function so the same steps can run either directly or inside the
         * runOnUiThread post below.
         */
        val function = fun()
        {
            val builder =
                AlertDialog.Builder(this.context)
            builder.setTitle(title).setMessage(message)

            // Without a callback the dialog gets no button and closes only through cancelation,
            // when cancelable is true, or through the timer.
            if (onClickBehavior != null)
                builder.setNegativeButton(
                    "Ок"
                ) { dialog, _ ->
                    dialog.cancel()
                    // The dialog is cancelled before the callback runs, so the callback sees it
                    // already closing.
                    onClickBehavior()
                }

            builder.setCancelable(cancelable)

            val dialog: AlertDialog = builder.create()
            dialog.show()

            // autoCloseTime is in seconds: 2.5 becomes 2500 ms; zero or the default -1.0 leaves
            // the dialog open.
            if (autoCloseTime > 0)
            {
                val timer = Timer()
                timer.schedule(
                    object : TimerTask()
                    {
                        override fun run()
                        {
                            // This runs on the Timer's own thread, not on the UI thread.
                            dialog.dismiss()
                            // Each call creates its own Timer, and its thread lives until cancel
                            // is called.
                            timer.cancel() //Terminate the timer thread
                        }
                    },
                    (autoCloseTime * 1000).toLong()
                )
            }
        }

        /**
         * Posting is asynchronous, so with forceUIThread the method returns before the dialog
         * shows; the cast throws ClassCastException if context is not an Activity.
         */
        if (forceUIThread)
        {
            (this.context as Activity).runOnUiThread {
                function()
            }
        }
        else
            function()
    }

    /**
     * The same dialog with the OK action as a trailing lambda, posted to the UI thread by default.
     */
    fun displayAlert(title: String, message: String, forceUIThread: Boolean = true, cancelable: Boolean = true, onClickBehavior: () -> Unit) =
        displayAlert(title, message, forceUIThread, onClickBehavior, cancelable = cancelable)

    fun displayCustomProgressAlert(
        title: String,
        forceUIThread: Boolean,
        autoCloseTime: Double = -1.0,
        onCloseBehavior: (() -> Unit)? = null
    ): CustomProgress {
        val function = fun(): CustomProgress
        {
            val builder = AlertDialog.Builder(this.context)
            // The layout inflater comes from the Activity, so this method also needs an Activity
            // context.
            val inflater: LayoutInflater = (context as Activity).layoutInflater
            val dialogView: View =
                inflater.inflate(R.layout.custom_progress, null)

            Log.w(
                "custompr",
                "view: $dialogView, view.background: ${dialogView.background}, view.layoutParams = ${dialogView.layoutParams}, view.tag: ${dialogView.tag}",
            )

            // The view is attached after create, on the dialog itself rather than the builder.
            val    dialog = builder.create()
            dialog.setView(dialogView)
            // A fully transparent color, alpha 0, so only the inflated layout's own drawing is
            // visible.
            dialog.window.setBackgroundDrawable(
                ColorDrawable(Color.parseColor("#00000000"))
            )
            try
            {
                dialog.show()
                // After this, back presses and outside touches do not close it; only dismiss
                // through the returned handle or the timer does.
                dialog.setCancelable(false)
            }
            catch (e: Exception)
            {
                // failures while showing the dialog are ignored; the views are looked up in the
                // inflated layout, which has them whether or not the dialog shows
            }

            dialogView.findViewById<TextView>(R.id.title).text = title

            val progress = CustomProgress(
                dialogView.findViewById(R.id.progressBar),
                dialogView.findViewById(R.id.progressText),
                dialog
            )

            if (autoCloseTime > 0)
            {
                val timer = Timer()
                timer.schedule(
                    object : TimerTask()
                    {
                        override fun run()
                        {
                            dialog.dismiss()
                            timer.cancel() //Terminate the timer thread
                            // onCloseBehavior runs on the Timer thread after dismissal.
                            onCloseBehavior?.invoke()
                        }
                    },
                    (autoCloseTime * 1000).toLong()
                )

            }
            return progress
        }

        // On the main thread the steps run directly, since waiting there would block the thread
        // that has to build the dialog.
        return if (forceUIThread && Looper.myLooper() != Looper.getMainLooper())
        {
            // Atomic, so the waiting thread sees the UI thread's write (and the result before it).
            val incompleteInitialization = AtomicBoolean(true)
            var result: CustomProgress? = null
            (context as Activity).runOnUiThread {
                result = function()
                incompleteInitialization.set(false)
            }
            // Polls every 10 ms for at most 10000 ms, about 1000 checks.
            var timeout = 10000
            while (incompleteInitialization.get() && timeout > 0)
            {
                Thread.sleep(10)
                timeout -= 10
            }
            result!!
        }
        else
            function()
    }

    /**
     * Unlike the other two, this closes by default: autoCloseTime 1.0 dismisses it after 1000 ms.
     */
    fun displayCustomSuccessAlert(
        title: String,
        forceUIThread: Boolean,
        autoCloseTime: Double = 1.0,
        onCloseBehavior: (() -> Unit)? = null
    )
    {
        val function =
            fun()
            {
                val builder = AlertDialog.Builder(this.context)
                val inflater: LayoutInflater = (context as Activity).layoutInflater
                val dialogView: View =
                    inflater.inflate(R.layout.custom_success, null)

                dialogView.findViewById<TextView>(R.id.title).text = title

                val dialog: AlertDialog = builder.create()
                dialog.setView(dialogView)
                dialog.window.setBackgroundDrawable(
                    ColorDrawable(Color.parseColor("#00000000"))
                )

                dialog.show()

                if (autoCloseTime > 0)
                {
                    val timer = Timer()
                    timer.schedule(
                        object : TimerTask()
                        {
                            override fun run()
                            {
                                dialog.dismiss()
                                timer.cancel() //Terminate the timer thread
                                onCloseBehavior?.invoke()
                            }
                        },
                        (autoCloseTime * 1000).toLong()
                    )
                }
            }

        // Same threading rule as displayAlert: with forceUIThread the post returns at once and
        // requires an Activity context.
        if (forceUIThread)
        {
            (this.context as Activity).runOnUiThread {
                function()
            }
        }
        else
            function()
    }
}
