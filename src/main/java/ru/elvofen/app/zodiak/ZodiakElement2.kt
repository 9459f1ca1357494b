/*
 * Identical to ZodiakElement but inflates layout_zodiak_element2. It still reads the ZodiakElement
 * styleable, so both accept the same XML attributes.
 */
package ru.elvofen.app.zodiak

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ru.elvofen.app.R

class ZodiakElement2(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    init {
        inflate(context, R.layout.layout_zodiak_element2, this)
        val styled = context.obtainStyledAttributes(attrs, R.styleable.ZodiakElement)

        val icon = findViewById<ImageView>(R.id.icon)
        icon.setImageDrawable(styled.getDrawable(R.styleable.ZodiakElement_image))
        val title = findViewById<TextView>(R.id.title)
        title.text = styled.getString(R.styleable.ZodiakElement_text)

        styled.recycle()
    }
}
