/*
 * ViewPager whose touch handling can be switched off. While disable is set, both touch handlers
 * return false without calling ViewPager, so swipes never change the page.
 */
package com.quanoto.antivirus.controls

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {
    /**
     * Starts true, so scrolling stays blocked until disableScroll(false) is called.
     */
    private var disable: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (disable) false else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (disable) false else super.onTouchEvent(ev)
    }

    fun disableScroll(disable: Boolean) {
        this.disable = disable
    }
}
