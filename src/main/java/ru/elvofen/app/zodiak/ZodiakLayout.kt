/*
 * Places children on two arcs around the view's center, spaced 360 from it. Children 0–5 form one
 * arc, and every later child forms the other, mirrored through the center. Within each arc the
 * angle advances a fixed step per index mod 6, so child 12 lands where child 6 does. onMeasure
 * runs the same geometry about the origin to find the extents and sizes the view symmetrically.
 * onLayout repeats it around the real center. Both passes measure children unconstrained.
 */
package ru.elvofen.app.zodiak

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class ZodiakLayout : ViewGroup {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // вправо, влево, вверх, вниз
        val extSpace: FloatArray = floatArrayOf(0f, 0f, 0f, 0f)
        for (index in 0 until childCount) {
            val childView = getChildAt(index)

            // The first value flips the point through the center; the second and third shift the
            // child so that on the first arc its far edge ends at the point plus half its height,
            // and on the second arc its near edge starts at the point minus half its height.
            val direction = if (index < 6) {
                //первый полукруг
                floatArrayOf(-1f, 1f, 1f)
            } else {
                //второй полукруг
                floatArrayOf(1f, 0f, -1f)
            }
            val d = (2.0943952f + (index % 6) * 0.2617994f).toDouble()

            val x =
                -direction[0] * 360f * cos(d).toFloat()
            val y =
                direction[0] * 360f * sin(d).toFloat()

            childView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val w = childView.measuredWidth
            val h = childView.measuredHeight

            // Despite the names, top and bottom are horizontal edges (width is added) and left and
            // right are vertical edges (height is added), matching how onLayout passes them.
            val top: Float = x - (direction[1] * w.toFloat()) + (direction[2] * h.toFloat()) / 2
            val left: Float = y - (h / 2)
            val bottom: Float = top + w.toFloat()
            val right: Float = left + h.toFloat()

            if (extSpace[0] < bottom) {
                extSpace[0] = bottom
            }
            if (extSpace[1] > top) {
                extSpace[1] = top
            }
            if (extSpace[2] > left) {
                extSpace[2] = left
            }
            if (extSpace[3] < right) {
                extSpace[3] = right
            }
        }
        // Each axis is twice its larger extent, which keeps the center in the middle; for example
        // extents 300 and −250 with padding 10 and 10 give 620.
        setMeasuredDimension(
            (max(abs(extSpace[0]), abs(extSpace[1])) * 2f + paddingLeft + paddingRight).toInt(),
            (max(abs(extSpace[3]), abs(extSpace[2])) * 2f + paddingTop + paddingBottom).toInt()
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The midpoint of the padded area; width 800 with left padding 20 and no right padding
        // gives 410.
        val center =
            Pair(
                (((r - l) + paddingLeft - paddingRight).toFloat()) / 2f,
                (((b - t) + paddingTop - paddingBottom).toFloat()) / 2f
            )

        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            val direction = if (index < 6) {
                //первый полукруг
                floatArrayOf(-1f, 1f, 1f)
            } else {
                //второй полукруг
                floatArrayOf(1f, 0f, -1f)
            }
            val d = (2.0943952f + (index % 6) * 0.2617994f).toDouble()

            val x =
                (-direction[0] * 360f * cos(d).toFloat()) + center.first
            val y =
                (direction[0] * 360f * sin(d).toFloat()) + center.second

            childView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            val w = childView.measuredWidth.toFloat()
            val h = childView.measuredHeight.toFloat()
            val top: Float = x - (direction[1] * w) + ((direction[2] * h) / 2f)
            val left: Float = y - (h / 2f)
            val bottom: Float = top + w
            val right: Float = left + h


            // layout takes left, top, right, bottom, so the variables go in that order.
            childView.layout(
                top.toInt(),
                left.toInt(),
                bottom.toInt(),
                right.toInt()
            )
        }
    }
}
