/*
 * Draws a block of text packed inside a circle whose diameter is the view's height. onDraw
 * measures a sample row height, and calcFreeWidth turns each row band into a chord width.
 * fillFreeRows then packs the words that WordHolder measured into those widths, and
 * splitWordsToRows joins them into strings. getRowOffset places each string, using the same chord
 * math in calcSinOffsetLeft. The properties reach drawing only through initTextPaint, so after
 * changing them it must be called again.
 */
package ru.elvofen.app.zodiak

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos

import ru.elvofen.app.R

class CircleTextView : View {
    var text: String = ""

    var textSize: Int = 14

    /**
     * Passed unchanged to the paint color when no attribute supplies a color.
     */
    var textColor: Int = Int.MIN_VALUE

    /**
     * Index into Paint.Align.values() (0 LEFT, 1 CENTER, 2 RIGHT); any other value makes
     * initTextPaint throw.
     */
    var textAlign: Int = 1

    var fontFamily: String = ""

    var antiAliasing: Boolean = true

    /**
     * Multiplier on the measured glyph height that gives the row pitch; getRowOffset splits the
     * extra space evenly above and below the glyphs.
     */
    var rowInterval: Float = 1f

    var textStyle: Int = 0

    /**
     * Null until initTextPaint runs; both constructors call it, and later code force-unwraps it.
     */
    protected var textPaint: TextPaint? = null

    constructor(context: Context?) : super(context) {
        initTextPaint()
        // The sample text is set only on this path; the paint is already built, and the text is
        // read at draw time, not by the paint.
        text = "Запаситесь парочкой хороших отмазок, сегодня вам, возможно, " +
                "придется оправдываться. Можно, конечно, попытаться объяснить, что претензии к вам " +
                "не совсем обоснованны, однако в некоторых случаях проще и быстрее бывает " +
                "демонстративно покаяться в грехах, а потом сделать все по-своему."
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Without context or attributes every property keeps its declared default.
        if (context != null && attrs != null) {
            val styledAttrs = context.obtainStyledAttributes(
                attrs,
                R.styleable.CircleTextView
            )

            text = styledAttrs.getString(R.styleable.CircleTextView_text) ?: ""
            textSize = styledAttrs.getDimensionPixelSize(R.styleable.CircleTextView_textSize, 14)
            fontFamily = styledAttrs.getString(R.styleable.CircleTextView_fontFamily) ?: ""
            textColor = styledAttrs.getColor(R.styleable.CircleTextView_textColor, Int.MIN_VALUE)
            textStyle = styledAttrs.getInteger(R.styleable.CircleTextView_textStyle, Typeface.NORMAL)
            textAlign = styledAttrs.getInteger(R.styleable.CircleTextView_textAlignment, 1)
            rowInterval = styledAttrs.getFloat(R.styleable.CircleTextView_rowInterval, 1f)

            antiAliasing = true
            // Recycled only after all reads, since the typed array can't be read once recycled.
            styledAttrs.recycle()
        }

        initTextPaint()
    }

    /**
     * Reuses an existing paint, so a repeated call updates the same object that onDraw draws with.
     */
    fun initTextPaint() {
        if (textPaint == null) {
            textPaint = TextPaint()
        }
        textPaint?.isAntiAlias = antiAliasing

        val resultSize = textSize * resources.displayMetrics.density
        print("textSizePX: $textSize, density: ${resources.displayMetrics.density}, resultSize: $resultSize ")
        textPaint?.textSize = textSize.toFloat()
        textPaint?.textAlign = Paint.Align.values()[textAlign]
        textPaint?.typeface = Typeface.create(fontFamily, textStyle)
        textPaint?.color = textColor
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Log.d("happy", "onDraw CircleTextView width:$width, height:$height")

        canvas?.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        val rect = Rect()
        // The sample "1g" spans a tall glyph and a descender, so rect.top is negative (above the
        // baseline) and its height covers a full line.
        textPaint?.getTextBounds("1g", 0, 2, rect)

        val (rowHeight, topOffset, _) = Triple(rect.height().toFloat(), rect.top.toFloat(), rect.bottom.toFloat())

        // Example: a glyph height of 20 with rowInterval 1.5 gives a row pitch of 30.
        val fullRowHeight = rowHeight * rowInterval
        // calcFreeWidth divides by this height in whole pixels, so under one must never reach it.
        if (fullRowHeight < 1) {
            Log.w("zodiak", "CircleText onDraw fail because rowHeight < 1 ($fullRowHeight)")
            return
        }
        val freeSpace = calcFreeWidth(fullRowHeight)
        // Words left over once the rows run out are not drawn, because the Boolean from
        // fillFreeRows is ignored.
        val splittedText = splitWordsToRows(fillFreeRows(generateWords(text, textPaint!!), freeSpace).second)
        splittedText.forEachIndexed { index, str ->
            val (offsetX, offsetY) = getRowOffset(index, str, textPaint, fullRowHeight, abs(topOffset))
            canvas?.drawText(str, 0, str.length, offsetX, offsetY, textPaint!!)
        }
    }

    fun getRowOffset(
        row: Int,
        content: String,
        textPaint: TextPaint?,
        rowHeight: Float,
        extraOffsetY: Float
    ): Pair<Float, Float> {
        val rect = Rect()
        textPaint?.getTextBounds(content, 0, content.length, rect)
        // The baseline is the glyph offset plus whole row pitches plus half the interval slack;
        // for example 16 + 2·30 + (30 − 20)/2 = 81 for row 2.
        val rowOffsetY = extraOffsetY + row * rowHeight + (rowHeight - rowHeight / rowInterval) / 2
        var rowOffsetX = 0f
        // A null paint or any other alignment leaves x at 0.
        when (textPaint?.textAlign) {
            Paint.Align.LEFT -> {
                rowOffsetX = calcSinOffsetLeft(row, rect, rowHeight)
            }
            Paint.Align.CENTER -> {
                rowOffsetX = width / 2f
            }
            Paint.Align.RIGHT -> {
                rowOffsetX = width - calcSinOffsetLeft(row, rect, rowHeight)
            }
            else -> {}
        }

        return Pair(rowOffsetX, rowOffsetY)
    }

    /**
     * The circle has radius height/2; sin is the row top's distance above the center. Below the
     * center the band's lower edge is used, the narrower one. The chord is 2r·cos(asin(d/r)).
     * Example: height and width 200, rowHeight 30, no padding, row 1: d = 70, chord ≈ 2·100·0.714
     * = 142.8, so it returns (200 − 142.8)/2 ≈ 28.6.
     */
    fun calcSinOffsetLeft(row: Int, bound: Rect, rowHeight: Float): Float {
        val halfHeight = height / 2f
        val sin = halfHeight - (row * rowHeight) - paddingTop
        val sinValue = if (sin < 0) {
            sin - rowHeight
        } else {
            sin
        }

        val angle = asin(sinValue / halfHeight)
        val rowWidth = 2 * (halfHeight * cos(angle))
        return (width - rowWidth) / 2f
    }

    fun calcFreeWidth(rowHeight: Float): Pair<Float, ArrayList<Float>> {
        val h = height.toFloat()
        val padding = arrayListOf(
            paddingTop.toFloat(), paddingBottom.toFloat(),
            paddingLeft.toFloat(), paddingRight.toFloat()
        )

        // Both operands are truncated to Int; onDraw's check keeps the divisor at least 1.
        val rowsCount = (h - padding[0] - padding[1]).toInt() / rowHeight.toInt()
        var freeWidth = 0f
        val widths = arrayListOf<Float>()
        val half = h / 2f
        // The range is inclusive, so rowsCount + 1 bands are tried. With height 200, rowHeight 30
        // and no padding, the widths are 0, 142.8, 183.3, 199.0, 173.2 and 120. Row 6 reaches −110
        // and stops the loop.
        for (i in 0..rowsCount) {
            val sin = ((half - padding[0] - (i * rowHeight)))
            val sinValue = if (sin < 0) {
                sin - rowHeight
            } else {
                sin
            }
            // Past the circle's bottom asin would have no value, so the loop stops there.
            if(sinValue < -half){
                break
            }
            val angle = asin(sinValue / half)
            val rowWidth = (2 * (half * cos(angle)))

            freeWidth += rowWidth
            widths.add(rowWidth)
        }

        return Pair(freeWidth, widths)
    }

    /**
     * Splits on single spaces, so consecutive spaces yield empty words that still measure one
     * space wide.
     */
    fun generateWords(text: String, paint: TextPaint) =
        ArrayList(text.split(" ").map { WordHolder(it, paint) })

    fun fillFreeRows(
        words: ArrayList<WordHolder>,
        freeRows: Pair<Float, ArrayList<Float>>
    ): Pair<Boolean, ArrayList<ArrayList<WordHolder>>> {
        // Greedy fill: each usable row takes its next word even if that word is wider, then adds
        // words while the remaining width exceeds the next word. Example: width 142.8 with words
        // 60, 50 and 40 takes 60 and 50, leaving 32.8 < 40.
        val rows = ArrayList<ArrayList<WordHolder>>()
        var i = 0
        // A row's index here is its band's index, and getRowOffset later places it by that index,
        // so narrow rows stay as entries.
        for (row in 0 until freeRows.second.size) {
            rows.add(ArrayList())
            var freeWidth = freeRows.second[row]
            if (freeWidth < 1) {
                // too narrow for any word: keep the row as an empty placeholder
                rows[row].add(WordHolder("", textPaint!!))
            } else {
                while (true) {
                    rows[row].add(words[i])
                    freeWidth -= words[i].width
                    i++
                    if (i >= words.size || !(freeWidth > words[i].width)) break
                }

                // Stops once the words run out, so no trailing empty rows are created.
                if (i >= words.size) {
                    break
                }
            }

        }
        // The Boolean is true only when every word was placed.
        return Pair((i >= words.size), rows)
    }

    fun splitWordsToRows(filledRows: ArrayList<ArrayList<WordHolder>>): ArrayList<String> {
        val result = ArrayList<String>()

        // Rows are joined with single spaces; a placeholder row becomes an empty string, drawn as
        // nothing at its position.
        for (row in 0 until filledRows.size) {
            var str = ""
            for (word in filledRows[row]) {
                if (str.length > 0) {
                    str += " ${word.text}"
                } else {
                    str += word.text
                }
            }
            result.add(str)
        }

        return result
    }

    /**
     * Width includes a trailing space, so packing counts the separator. It is measured once at
     * construction, and updateLength re-measures after the text or paint changes.
     */
    class WordHolder(var text: String, paint: TextPaint) {
        var width: Float = 0f

        init {
            updateLength(paint)
        }

        fun updateLength(paint: TextPaint){
            width = paint.measureText("$text ")
        }
    }
}
