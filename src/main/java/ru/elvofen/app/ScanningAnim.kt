/*
 * Runs a looping scanning effect inside a FrameLayout. init adds 6 to 10 small particle views to
 * the fade container, each with its own endless animator that fades it in at a random spot, holds
 * it, then fades it out while it grows. begin then starts one shared animator that pulses the
 * circle and swings the left and right views. All state sits in companion fields, so one set of
 * views and animators exists per process and each init replaces it. dispose cancels the animators,
 * and show and hide fade the container in and out.
 */
package ru.elvofen.app

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import kotlin.random.Random

class ScanningAnim {

    companion object {

        var _c: Activity? = null
        var _f: View? = null
        var _circle: View? = null
        var _leftz: View? = null
        var _rightz: View? = null
        var _a1: ValueAnimator? = null
        var _a2: ValueAnimator? = null
        var miniCircles: MutableList<View>? = null
        var miniCircleAnimators: MutableList<ValueAnimator>? = null

        /**
         * Replaced by a freshly seeded generator for each particle in init.
         */
        var r = Random((Math.random() * 100000f).toInt())

        fun init(c: Activity, fadeContent: View, circle: View, leftz: View, rightz: View) {
            // Stops the previous screen's particles before new ones replace them.
            dispose()
            _c = c
            _f = fadeContent
            _circle = circle
            _leftz = leftz
            _rightz = rightz

            // nPets is 5 to 9, and the inclusive 0..nPets loop makes 6 to 10 particles; for
            // example, a random value of 0.99 gives 4 + 5 = 9, which gives 10 views.
            val nPets = (Math.random() * 5f).toInt() + 5

            miniCircles = ArrayList()
            miniCircleAnimators = ArrayList()

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)


            for (i in 0..nPets) {
                Thread.sleep(2)
                // The i * 50000 offset keeps each particle's seed apart from the others; the 2 ms
                // sleep runs on the calling thread once per particle.
                r = Random((Math.random() * 100000f).toInt() + i * 50000)
                val v = View(_c)
                r.nextInt(100)

                var params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER
                // Margins place the particle from -150 to 149 px off centre, and the size comes
                // out as 15 to 24 px.
                params.leftMargin = r.nextInt(300) - 150
                params.topMargin = r.nextInt(300) - 150
                params.width = (r.nextInt(10) + 20) - 5
                params.height = params.width
                v.layoutParams = params

                // Sizes 15 to 19 get the plus drawable and sizes 20 to 24 get the circle.
                if (params.width < 20)
                    v.background = ContextCompat.getDrawable(_c!!, R.drawable.plus)
                else
                    v.background = ContextCompat.getDrawable(_c!!, R.drawable.circle)

                // Starts transparent so the particle stays hidden through its start delay.
                v.alpha = 0f
                (_f!! as FrameLayout).addView(v)


                miniCircles!!.add(v)

                // Each cycle lasts 950 to 1049 ms, and start delays are staggered 100 ms apart by
                // index.
                var animator = ObjectAnimator.ofFloat(v, "translationY", -20f)
                animator.duration = 1000L + (r.nextInt(100) - 50)
                animator.repeatCount = ValueAnimator.INFINITE
                animator.startDelay = i * 100L
                animator.interpolator = AccelerateDecelerateInterpolator()
                // fade in at a new random position, hold, then fade out while growing
                animator.addUpdateListener {
                    // For the first 30% of a cycle, alpha and scale ramp from 0 to 1.
                    if (it.animatedFraction < 0.3f) {
                        // Moves the particle only when its alpha is above the ramp value, which
                        // happens when a repeat begins while some fade-out alpha remains; on the
                        // very first frame alpha is 0, so the particle keeps its init position.
                        if ((animator.target as View).alpha > it.animatedFraction / 0.3f) {
                            params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                            params.gravity = Gravity.CENTER
                            params.leftMargin = r.nextInt(300) - 150
                            params.topMargin = r.nextInt(300) - 150
                            params.width = (r.nextInt(10) + 20) - 5
                            params.height = params.width
                            (animator.target as View).layoutParams = params
                        }

                        (animator.target as View).alpha = it.animatedFraction / 0.3f
                        (animator.target as View).scaleX = (animator.target as View).alpha
                        (animator.target as View).scaleY = (animator.target as View).scaleX
                    } else if (it.animatedFraction > 0.8f) {
                        (animator.target as View).alpha =
                                (1f - it.animatedFraction) / 0.2f
                        (animator.target as View).scaleX = 1f - (animator.target as View).alpha + 1f
                        (animator.target as View).scaleY = (animator.target as View).scaleX
                    } else {
                        (animator.target as View).alpha = 1f
                        (animator.target as View).scaleX = (animator.target as View).alpha
                        (animator.target as View).scaleY = (animator.target as View).scaleX
                    }
                }

                miniCircleAnimators!!.add(animator)
                animator.start()
            }

            begin()
        }

        fun begin() {
            // Cancels the previous run so repeated calls never stack two animators, then starts
            // the particles again.
            dispose()
            miniCircleAnimators?.forEach { it.start() }
            var t = 0f

            // The first left switch comes after 0.5 to 1.5 units of t, and the first right switch
            // after 0 to 1.
            var z1dur = 0.5f + Math.random().toFloat() * 1f

            var z1d = z1dur
            var z1amp = 1f

            var z2dur = Math.random().toFloat() * 1f
            var z2d = z2dur
            var z2amp = 1f

            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 1500
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            // pulse the circle and swing both sides with randomly changing period and amplitude
            animator.addUpdateListener {
                var scale = 1f
                // t grows by a fixed step on each frame, so the swing speed follows the frame
                // rate.
                t += 0.02f

                // The circle's scale is 1 at both ends and 1.5 at the midpoint; REVERSE makes each
                // 1500 ms sweep run back and forth.
                scale += Math.sin(it.animatedFraction * Math.PI).toFloat() * 0.5f

                _circle?.scaleX = scale
                _circle?.scaleY = scale

                // Once t passes the deadline, a new period of 0.8 to 1.0 and a new amplitude of
                // 0.8 to 1.8 are chosen, and the deadline moves forward by that period.
                if (t > z1d) {
                    z1dur = 0.8f + Math.random().toFloat() * 0.2f
                    z1amp = 0.8f + Math.random().toFloat()
                    z1d += z1dur
                }
                if (t > z2d) {
                    z2dur = 0.8f + Math.random().toFloat() * 0.2f
                    z2amp = 0.8f + Math.random().toFloat()
                    z2d += z2dur
                }

                // Each new period completes one sine turn; left swings up to 50 × amp px and right
                // up to 60 × amp px, so an amp of 1.5 moves left up to 75 px.
                var offc = Math.sin(Math.abs(t - z1d - z1dur) * (2 * Math.PI) / z1dur.toDouble())

                _leftz?.translationY = (offc * 50f * z1amp).toFloat()

                offc = Math.sin(Math.abs(t - z2d - z2dur) * (2 * Math.PI) / z2dur.toDouble())
                _rightz?.translationY = (offc * 60f * z2amp).toFloat()

            }
            animator.start()
            // Kept so that dispose can cancel it.
            _a1 = animator

        }

        /**
         * Drops the pulse animator but keeps the particle list, so begin can restart the same
         * animators; the particle views stay in the container.
         */
        fun dispose() {
            if (_a1 != null) {
                _a1?.cancel()
                _a1 = null
            }
            miniCircleAnimators?.forEach { it.cancel() }
        }

        fun show() {
            Log.w("scanningAnimation", " onShow")
            // Stops any view animation before the 300 ms fade to full alpha.
            _f?.clearAnimation()
            _f?.animate()?.alpha(1f)?.duration = 300
        }


        fun hide() {
            Log.w("scanningAnimation", " onHide")
            _f?.clearAnimation()
            _f?.animate()?.alpha(0f)?.duration = 300
        }
    }
}
