package com.lanneto.user.lis

import androidx.viewpager.widget.ViewPager

/**
 * Empty callbacks, so a caller overrides only the ones it needs.
 */
open class ViewPagerOnPageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
