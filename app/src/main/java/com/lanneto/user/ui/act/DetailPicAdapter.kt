/*
 * A grid section with one cell per question image. Each cell loads the URL at its own position
 * with Glide, showing the launcher icon until the image arrives. Tapping a cell opens a
 * full-screen preview of the whole image list, starting at that cell.
 */
package com.lanneto.user.ui.act

import android.widget.ImageView
import cc.shinichi.library.ImagePreview
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.bumptech.glide.Glide

class DetailPicAdapter(
    private val activity: MyQuestionActivity, private val gridLayoutHelper: GridLayoutHelper,
    itemCount: Int, viewType: Int
) :
    BmsgDelegateAdapter(activity, gridLayoutHelper, R.layout.item_my_detail_pic, itemCount, viewType) {

    /**
     * The position indexes straight into the bean's img list, so the itemCount passed in must not
     * exceed that list's size, and the bean, data and list must be non-null at bind time.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)


        // 显示图片
        Glide.with(activity).load(activity.myQuestionDetailBean!!.data!!.img!![position].toString())
            .placeholder(R.mipmap.ic_launcher)
            .into(holder.getView(R.id.gridImage) as ImageView)

        // The listener is set again on every bind, so it captures the position this holder
        // currently shows and the preview opens on that image.
        holder.itemView.setOnClickListener {
            // 实现图片的弹出显示
            ImagePreview
                .getInstance()
                .setContext(activity)
                // 设置从第几张开始看（索引从0开始）
                .setIndex(position)
                .setShowCloseButton(true)
                // 设置图片列表
                .setImageList(activity.myQuestionDetailBean!!.data!!.img!!)
                // 启动
                .start()
            // 设置禁掉 下载按钮
            ImagePreview.getInstance().setShowDownButton(false)
        }

    }
}
