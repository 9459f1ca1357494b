/*
 * Custom FrameLayout that inflates the circle button layout and sets its two images from styled
 * attributes. Index 0 sets icon and index 1 sets icon_circle, the reverse of the add-contact
 * button. The link property starts empty.
 */
package ru.elvofen.app.visitka

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import ru.elvofen.app.R

class VisitkaButtonCircle(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.layout_visitka_circle_button, this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.VisitkaButtonCircle)

        findViewById<ImageView>(R.id.icon).setImageDrawable(array.getDrawable(0))
        findViewById<ImageView>(R.id.icon_circle).setImageDrawable(array.getDrawable(1))

        array.recycle()
    }

    var link: String = ""
}
