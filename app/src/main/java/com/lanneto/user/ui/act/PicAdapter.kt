/*
 * Shows each image URL from pics as a grid cell, loaded with Glide and using the launcher icon as
 * a placeholder. Tapping a cell opens ImagePreview on the whole list, starting at the tapped
 * index.
 */
package com.lanneto.user.ui.act

import android.widget.ImageView
import cc.shinichi.library.ImagePreview
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.bumptech.glide.Glide

class PicAdapter(
    private val activity: MyQuestionActivity,
    private val gridLayoutHelper: GridLayoutHelper,
    private val pics:List<String>,
    itemCount: Int,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, gridLayoutHelper, R.layout.item_my_detail_pic, itemCount, viewType) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The background colour is set again on every bind, because holders are reused.
        holder.itemView.setBackgroundColor(activity.resources.getColor(R.color.c_F4F4F4))
        val imageView=holder.getView<ImageView>(R.id.gridImage)
        // pics[position] throws if the item count given to the base adapter is larger than
        // pics.size.
        Glide.with(activity).load(pics[position]).placeholder(R.mipmap.ic_launcher).into(imageView)
        holder.itemView.setOnClickListener {
            // ImagePreview is one shared instance, configured with fresh settings on each tap.
            ImagePreview
                .getInstance()
                .setContext(activity)
                .setIndex(position)
                .setShowCloseButton(true)
                .setImageList(pics)
                .start()
            ImagePreview
                .getInstance()
                .setShowDownButton(false)
        }
    }
}
