/*
 * Shows a fixed list of prebuilt views in a ViewPager. Each page attaches its view from the list
 * and uses it as its own key, and destroyItem detaches it, so a page that comes back reuses the
 * same view object.
 */
package com.lanneto.user.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One page per given view, in list order.
 */
class ViewPagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount() = views.size

    override fun isViewFromObject(view: View, any: Any) = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }
}
