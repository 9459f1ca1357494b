/*
 * Shows one intro screen with a light status bar. It displays a version label built from local
 * values and a Next button that opens BurgerActivity.
 */
package ru.elvofen.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class IntroPage1Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated layout uses IntroTheme.
        setTheme(R.style.IntroTheme);
        setContentView(R.layout.intro_page_1)

        //intro слайд 1
        val introPage1Btn: Button = findViewById(R.id.next)
        // A null transformation turns off the button's default all-caps display, so the label
        // appears as written.
        introPage1Btn.setTransformationMethod(null)
        introPage1Btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@IntroPage1Activity, BurgerActivity::class.java)
                startActivity(intent)
            }
        })
        val versionName = "1.6"
        val versionCode = 6
        val versionText: TextView = findViewById(R.id.version_text)
        // For example, "1.6" and 6 give "v1.6b6".
        versionText.text = "v" + versionName + "b" +versionCode.toString()

        // getColor(int) and the light status bar flag need API 23. The flag makes the status bar
        // icons dark against the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = getColor(R.color.white_100)
        }
    }
}
