/*
 * Shows a swipeable four-page intro. Its page dots and buttons follow the selected page, and it
 * then hands off to LoadActivity. onCreate connects the ViewPager to the inner adapter, which
 * inflates one layout per entry in layouts, and registers a page listener. Each page selection
 * redraws the dots through addBottomDots. It also switches the Next button between moving the
 * pager forward and starting LoadActivity. layouts must be filled before the adapter is attached,
 * because getCount and instantiateItem read it.
 */
package ru.elvofen.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class IntroActivity : AppCompatActivity() {
    private lateinit var viewPager: ViewPager
    private lateinit var dotsLayout: LinearLayout
    private lateinit var dots: Array<TextView?>
    private lateinit var layouts: IntArray
    private lateinit var btnSkip: Button
    private lateinit var btnNext: Button

    private lateinit var introPageAdapter: MyViewPagerAdapter

    /**
     * Holds this activity so the anonymous click listeners can pass it as the Intent context; it
     * is assigned at the start of onCreate.
     */
    private var self: IntroActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        self = this
        setContentView(R.layout.activity_intro)

        viewPager = findViewById<ViewPager>(R.id.view_pager)
        dotsLayout = findViewById<LinearLayout>(R.id.layoutDots)
        btnSkip = findViewById<Button>(R.id.btn_skip)
        btnNext = findViewById<Button>(R.id.btn_next)

        layouts = intArrayOf(
            R.layout.layout_intro_page1,
            R.layout.layout_intro_page2,
            R.layout.layout_intro_page3,
            R.layout.layout_intro_page4
        )

        introPageAdapter = MyViewPagerAdapter()
        viewPager.adapter = introPageAdapter
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener)
        // Draws the dots for page 0 here, because the page listener only runs on later page
        // changes.
        addBottomDots(0)

        btnSkip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Skip and the last page's Start button both open LoadActivity with the same
                // "caller" extra.
                var intent = Intent(self, LoadActivity::class.java)
                intent.putExtra("caller", "IntroActivity")
                startActivity(intent)
            }
        })
        btnNext.setOnClickListener(nextClick)
    }

    /** Next opens the following page; on the last page it becomes Start. */
    private val nextClick = View.OnClickListener { viewPager.currentItem = viewPager.currentItem + 1 }

    /**
     * Rebuilds all dots on every call: it clears dotsLayout and adds one bullet TextView per
     * layout in the inactive colour, then recolours the current page's dot with the active colour.
     */
    private fun addBottomDots(currentPage: Int) {
        dots = arrayOfNulls<TextView>(layouts.size)
        for (i in dots.indices) {
            dots[i] = TextView(this)
        }

        // Both colour arrays are indexed by page, not by dot. For example, on page 2 every dot
        // gets colorsInactive[2] and dot 2 gets colorsActive[2], so each array needs an entry for
        // every page.
        var colorsActive: IntArray = this.getResources().getIntArray(R.array.array_dot_active)
        var colorsInactive: IntArray = this.getResources().getIntArray(R.array.array_dot_inactive)
        dotsLayout.removeAllViews()
        for (i in dots.indices) {
            dots[i] = TextView(this)
            dots[i]?.run {
                setText(Html.fromHtml("&#8226;"))
                setTextSize(35f)
                setTextColor(colorsInactive[currentPage])
            }
            dotsLayout.addView(dots[i])
        }

        // This check stops an empty layouts array from indexing into an empty dots array.
        if (dots.isNotEmpty()) {
            dots[currentPage]?.setTextColor(colorsActive[currentPage])
        }
    }

    /**
     * On the last page (index 3 with four layouts) it relabels Next as Start, hides Skip and gives
     * Next a handler that opens LoadActivity. On any other page it restores the Next label, Skip
     * and nextClick.
     */
    private val viewPagerPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            Log.d("elvofen", "position " + position.toString())
            addBottomDots(position)
            if (position == layouts.size-1) {
                btnNext.setText(getString(R.string.start))
                btnSkip.setVisibility(View.GONE)
                btnNext.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        var intent = Intent(self, LoadActivity::class.java)
                        intent.putExtra("caller","IntroActivity")
                        startActivity(intent)
                    }
                })
            } else {
                btnNext.setText(getString(R.string.next))
                btnSkip.setVisibility(View.VISIBLE)
                // Restoring nextClick matters when the user swipes back from the last page;
                // otherwise Next would still open LoadActivity.
                btnNext.setOnClickListener(nextClick)
            }
        }
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            print("onPageScrolled")
        }
        override fun onPageScrollStateChanged(state: Int) {}


    }

    /**
     * Builds pages on demand. instantiateItem returns the inflated view itself as the page key,
     * isViewFromObject matches it by identity and destroyItem removes it from the container.
     */
    inner class MyViewPagerAdapter : PagerAdapter() {
        private lateinit var layoutInflater: LayoutInflater
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // attachToRoot is false because the view is added to the container explicitly on the
            // next line.
            val view: View = layoutInflater.inflate(layouts[position], container, false)
            container.addView(view)
            Log.i("elvofen", "MyViewPagerAdapter instantiateItem")
            return view

        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view: View = obj as View
            Log.i("elvofen", "MyViewPagerAdapter destroyItem")
            container.removeView(view)
        }
    }
}
