/*
 * Turns a five-value layout and a 2D size into a model matrix, projects the quad's four corners to
 * viewport coordinates as two triangles, and hit-tests touch events against them. updateCollider
 * must run before raycast gives useful results, since the collider starts as all zeros. It also
 * rebuilds layoutM44 through updateLayout when the layout or size has changed. startTouchListening
 * subscribes an observer to the shared touch signal on the main thread, and that observer follows
 * down, move and up events to decide whether a press counts as a click. Each click bumps
 * totalClicks, whose parity is the selected state.
 */
package ru.elvofen.app.ddd

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.garretix.Matrix44F
import cn.garretix.Vec2F
import com.sun.jna.Pointer
import ru.elvofen.app.Signals.LiveSignal
import ru.elvofen.app.ddd.constants.TouchSignals
import ru.elvofen.app.viewportX
import ru.elvofen.app.viewportY

class GLTouchableQuad(var _layout: FloatArray): GLARTouchable {

    override var layoutM44: Matrix44F = Matrix44F(
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f)
    /**
     * Only a real change in either component marks the layout matrix dirty; assigning an equal
     * Vec2F keeps the cached layoutM44.
     */
    override var size: Vec2F = Vec2F(1f, 1f)
        set(value) {
            if(size.data[0] != value.data[0] || size.data[1] != value.data[1]) {
                needUpdateLayoutM44 = true
            }
            field = value
        }


    /**
     * Twelve floats, six x,y viewport points. Triangle one is the first, second and third corners
     * (offsets 0 to 5), and triangle two is the first, third and fourth corners (offsets 6 to 11),
     * so raycast tests each half with one native call.
     */
    override var collider2D: FloatArray = floatArrayOf(
            0f, 0f, // A right up corner
            0f,0f,  // B right down corner
            0f,0f,  // C left down corner
            0f,0f,  // D right up corner
            0f,0f,  // E left down corner
            0f,0f   // F left up corner
    )


    /**
     * Starts true so the first updateCollider builds layoutM44 even though an identity matrix is
     * already set.
     */
    private var needUpdateLayoutM44: Boolean = true

    private var _clicks = 0


    override var clicks: Int
        get() = _clicks
        set(value) {
            _clicks = value
        }

    private var _totalClicks = 0

    override var totalClicks: Int
        get() = _totalClicks
        set(value) {
            _totalClicks = value
        }

    private var toggleGroup: TouchableToggleGroup? = null

    fun setToggleGroup(toggleGroup: TouchableToggleGroup?) {
        this.toggleGroup = toggleGroup
    }
    fun getToggleGroup(): TouchableToggleGroup? = toggleGroup
    private var isToggle: Boolean = false

    fun setToggle(isToggle: Boolean) {
        this.isToggle = isToggle
    }

    /**
     * Toggle behaviour follows membership in a toggle group; a null group means a plain button.
     */
    fun isToggle(): Boolean {
        return toggleGroup != null
    }
    private var isToggled: Boolean = false

    fun setToggled(isToggled: Boolean) {
        this.isToggled = isToggled
    }

    /**
     * True only for a selected group member. The touch handler then ignores down, move and up, so
     * such a quad is deselected only by a peer's selection, not by tapping it again.
     */
    fun isToggled(): Boolean {
        return isToggle() && isSelected
    }


    /**
     * Packs the five layout floats into m51 and the size into m21, lets the native m44_layout
     * write md44, and copies that result to layoutM44.
     */
    override fun updateLayout(size: Vec2F) {
        needUpdateLayoutM44 = false
        m51.updateByFloatArray(_layout, 0, 0, 5)
        m21.updateByVec2F(size)
        abc3d.i.m44_layout(m51, m21, md44)
        layoutM44.updateByPointer(md44)
    }

    /**
     * Assigning size first lets its setter raise the dirty flag, so a size change is caught by the
     * check below in the same call.
     */
    override fun updateCollider(projectionMatrix: Matrix44F, cameraview: Matrix44F, size: Vec2F) {
        this.size = size
        if(needUpdateLayoutM44) {
            updateLayout(size)
        }
        // Local corners centred on the origin with w = 1; for size (2, 1) they are (1, 0.5), (1,
        // -0.5), (-1, -0.5) and (-1, 0.5).
        val a1l = floatArrayOf(size.data[0] / 2, size.data[1] / 2, 0f, 1f)
        val b1l = floatArrayOf(size.data[0] / 2, -size.data[1] / 2, 0f, 1f)
        val c1l = floatArrayOf(-size.data[0] / 2, -size.data[1] / 2, 0f, 1f)
        val d1l = floatArrayOf(-size.data[0] / 2, size.data[1] / 2, 0f, 1f)
        pr44.updateByMatrix44F(projectionMatrix)
        cm44.updateByMatrix44F(cameraview)
        // md44 is reloaded from layoutM44 on every call, so a direct assignment to layoutM44 is
        // also used by the projection.
        md44.updateByMatrix44F(layoutM44)

        // Each corner is projected in place in m41, so it must be copied out before the next
        // corner is written into m41.

        // project each corner to the viewport and store it in both collider triangles

        m41.updateByFloatArray(a1l)
        abc3d.i.m41_viewport(
                m41,
                pr44,
                cm44,
                md44,
                m41)
        // The first corner is the vertex shared by both triangles, so it is written at offsets 0
        // and 6.
        collider2D.updateByPointer(m41, 0, 0, 2)
        collider2D.updateByPointer(m41, 6, 0, 2)

        m41.updateByFloatArray(b1l)
        abc3d.i.m41_viewport(
                m41,
                pr44,
                cm44,
                md44,
                m41)
        collider2D.updateByPointer(m41, 2, 0, 2)

        m41.updateByFloatArray(c1l)
        abc3d.i.m41_viewport(
                m41,
                pr44,
                cm44,
                md44,
                m41)
        // The third corner is the other shared vertex, so the two triangles meet along the
        // diagonal from the first corner to the third.
        collider2D.updateByPointer(m41, 4, 0, 2)
        collider2D.updateByPointer(m41, 8, 0, 2)

        m41.updateByFloatArray(d1l)
        abc3d.i.m41_viewport(
                m41,
                pr44,
                cm44,
                md44,
                m41)
        collider2D.updateByPointer(m41, 10, 0, 2)
    }

    var clickAction: (() -> Any?)? = null
    var selectAction: (() -> Any)? = null
    var deselectAction: (() -> Any)? = null

    protected var isStartTouchListening = false

    private var _isRaycastVisible = true

    override var isRaycastVisible: Boolean
        get() = _isRaycastVisible
        set(value) {
            _isRaycastVisible = value
            // Hiding the quad from raycast wipes hover, press and pending click state, so a press
            // begun before hiding cannot finish later as a click.
            if (!isRaycastVisible) {
                isOver = 0
                isDownAtStart = false
                clicks = 0
            }
        }
    private var _isDisabled: Boolean = false

    /**
     * Disabling applies the same reset as hiding from raycast.
     */
    override var isDisabled: Boolean
        get() = _isDisabled
        set(value) {
            _isDisabled = value
            if (_isDisabled) {
                isOver = 0
                clicks = 0
                isDownAtStart = false
            }
        }

    private var _isDownAtStart = false

    override var isDownAtStart: Boolean
        get() = _isDownAtStart
        set(value) {
            _isDownAtStart = value
        }

    private var _isOver = 0

    override var isOver: Int
        get() = _isOver
        set(value) {
            _isOver = value
        }


    /**
     * Derived from click parity, not the backing field: totalClicks 0 gives false, 1 gives true, 2
     * gives false again.
     */
    override var isSelected = false
        get() = totalClicks % 2 > 0
        set(value) {
            field = value
        }

    protected var touchObserver: Observer<Any>? = null


    /**
     * Arrays shorter than five are dropped, and only a change in one of the first five values
     * raises the dirty flag.
     */
    override var layout: FloatArray
        get() = _layout
        set(layout) {
            if (layout.size >= 5) {
                if (_layout[0] != layout[0] || _layout[1] != layout[1] || _layout[2] != layout[2] || _layout[3] != layout[3] || _layout[4] != layout[4]) {
                    needUpdateLayoutM44 = true
                }
                _layout = layout
            }
        }


    /**
     * Native scratch matrices for projection, camera view and model, each starting as identity.
     */
    private val pr44: Pointer = abc3d.i.m44_identity(null)
    private val cm44: Pointer = abc3d.i.m44_identity(null)
    private val md44: Pointer = abc3d.i.m44_identity(null)

    private val m41: Pointer = abc3d.i.m41_identity(null)
    private val m51: Pointer = abc3d.i.m51_identity(null)
    private val m21: Pointer = abc3d.i.m21_identity(null)
    /**
     * Eight floats: one triangle's three points followed by the touch point, as
     * triangle_contains_point reads them.
     */
    private val m81: Pointer = abc3d.i.m81_identity(null)


    /**
     * Hit if the point lies in either triangle of the collider from the last updateCollider.
     */
    override fun raycast(x: Float, y: Float): Boolean {
        m81.updateByFloatArray(collider2D, 0, 0, 6)
        m81.updateByFloatArray(floatArrayOf(x, y), 0, 6, 2)
        if (abc3d.i.triangle_contains_point(m81) > 0) return true
        m81.updateByFloatArray(collider2D, 6, 0, 6)
        if (abc3d.i.triangle_contains_point(m81) > 0) return true
        return false
    }

    /**
     * Removal is posted to the main looper, but the field and flag clear at once, so
     * startTouchListening can install a new observer straight away.
     */
    fun stopTouchListening() {
        if (!isStartTouchListening) return
        val to = touchObserver
        if (to != null) {
            Handler(Looper.getMainLooper()).post {
                LiveSignal.get(TouchSignals.ALL.value).removeObserver(to)
            }
            touchObserver = null
        }
        isStartTouchListening = false
    }

    fun startTouchListening(lifecycleOwner: LifecycleOwner? = null) {
        if (isStartTouchListening) return
        // The flag is set before the post, so a second call made before the main thread runs
        // cannot register a second observer.
        isStartTouchListening = true
        val observer = object : Observer<Any> {
            override fun onChanged(t: Any?) {
                if (!isRaycastVisible || isDisabled) {
                    return
                }

                val event = (t as MotionEvent)
                // Events with more than one pointer are ignored, so a second finger neither resets
                // nor advances the gesture.
                if (event.pointerCount != 1) return
                val x = event.x.viewportX()
                val y = event.y.viewportY()
                val iscol = raycast(x, y)
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        if (isToggled()) {
                            return
                        }
                        // A click needs the press to start inside and the finger to be over the
                        // quad on release; dragging out and back fails because MOVE cleared
                        // isDownAtStart.
                        if (isOver > 0 && isDownAtStart) {
                            clicks = 1
                        }
                        isOver = 0
                        isDownAtStart = false

                        // totalClicks is incremented before the actions run, so clickAction
                        // already sees the new isSelected.
                        if (clicks > 0) {
                            clicks = 0
                            totalClicks++
                            clickAction?.invoke()
                            if (isSelected) {
                                selectAction?.invoke()
                                if(isToggle()) {
                                    // Each other selected member gets one extra totalClick, which
                                    // flips its parity to unselected, and its deselectAction runs.
                                    // Members that are not GLTouchableQuad are flipped without a
                                    // callback.
                                    for(e in toggleGroup?.other.orEmpty()) {
                                        if (e == this@GLTouchableQuad || !e.isSelected) continue
                                        e.totalClicks++
                                        (e as? GLTouchableQuad)?.deselectAction?.invoke()
                                    }
                                }
                            }
                            else {
                                deselectAction?.invoke()
                            }
                        }
                    }

                    MotionEvent.ACTION_DOWN -> {
                        if (isToggled()) {
                            return
                        }
                        clicks = 0
                        isDownAtStart = iscol
                        isOver = if (iscol) 1 else 0
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (isToggled()) {
                            return
                        }
                        // Leaving the quad during a move cancels the press, even if the finger
                        // comes back.
                        if (!iscol) isDownAtStart = false
                        isOver = if (iscol) 1 else 0
                    }

                    // Cancel is handled even for a toggled quad and resets all gesture state.
                    MotionEvent.ACTION_CANCEL -> {
                        clicks = 0
                        isOver = 0
                        isDownAtStart = false
                    }
                }
            }
        }
        touchObserver = observer
        // Without a lifecycleOwner the observer stays registered until stopTouchListening removes
        // it.
        Handler(Looper.getMainLooper()).post {
            if (lifecycleOwner != null) LiveSignal.get(TouchSignals.ALL.value).observe(lifecycleOwner, observer) else LiveSignal.get(TouchSignals.ALL.value).observeForever(observer)
        }
    }

}
