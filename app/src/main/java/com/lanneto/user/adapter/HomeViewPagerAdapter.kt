/*
 * Builds banner pages on demand: each page is a new ImageView loaded by Glide from the URL at its
 * position. A tap opens WebViewActivity with the link at the same index. destroyItem removes the
 * view again, and the view itself serves as the page key.
 */
package com.lanneto.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.lanneto.user.ui.act.WebViewActivity

/**
 * Banner pages: page i shows imageUrls[i]; a tap opens linkUrls[i].
 */
class HomeViewPagerAdapter(
    private val context: Context,
    private val imageUrls: List<String>,
    private val linkUrls: List<String>
) : PagerAdapter() {

    override fun getCount() = imageUrls.size

    override fun isViewFromObject(view: View, any: Any) = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(imageUrls[position]).into(imageView)
        imageView.setOnClickListener {
            // getCount follows imageUrls only, so linkUrls needs at least as many entries, or this
            // index throws when the page is tapped.
            WebViewActivity.forward(context, linkUrls[position])
        }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }
}
