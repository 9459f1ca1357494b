/*
 * Launch router that uses a string flag in the "label" preferences to pick the first screen. A
 * missing or empty flag means first run, which opens the intro and then stores "complete", so
 * later launches go to BurgerActivity with a caller extra.
 */
package ru.elvofen.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class EntryPointActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout inflation failure is swallowed, so routing still runs.
        try { setContentView(R.layout.activity_entry_point) } catch (ex: Exception) {}

        if (readFirstEnterFlag()) firstEnter() else defaultEnter()
    }

    fun firstEnter() {
        val i = Intent(this, IntroPage1Activity::class.java)
        startActivity(i)
        writeFirstEnterFlag(false)
    }

    fun defaultEnter() {
        val i = Intent(this, BurgerActivity::class.java)
        i.putExtra("caller", "EntryPointActivity")
        startActivity(i)
    }

    /**
     * True when the key is absent or holds an empty string.
     */
    fun readFirstEnterFlag():Boolean
        = (getSharedPreferences("label", Context.MODE_PRIVATE).getString("firstEnter", "").equals(""))

    fun writeFirstEnterFlag(value: Boolean) {
        val editor = getSharedPreferences("label", Context.MODE_PRIVATE).edit()
        when (value) {
            // Passing true clears the flag and restores first-run behaviour; commit writes
            // synchronously.
            true -> editor.remove("firstEnter").commit()
            false -> editor.putString("firstEnter", "complete").commit()
        }
    }
}
