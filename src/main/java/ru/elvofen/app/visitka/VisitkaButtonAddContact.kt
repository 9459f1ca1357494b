/*
 * Custom FrameLayout that inflates the add-contact button layout and fills its views from styled
 * XML attributes. Index 0 sets icon_circle, index 1 sets icon and index 2 sets the title text.
 */
package ru.elvofen.app.visitka

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import ru.elvofen.app.R

class VisitkaButtonAddContact(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.layout_visitka_contact_button, this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.VisitkaButtonAddContact)

        findViewById<ImageView>(R.id.icon).setImageDrawable(array.getDrawable(1))
        findViewById<ImageView>(R.id.icon_circle).setImageDrawable(array.getDrawable(0))
        val title = findViewById<TextView>(R.id.title)
        title.text = array.getText(2)

        // The TypedArray is recycled only after every attribute has been read.
        array.recycle()
    }
}
