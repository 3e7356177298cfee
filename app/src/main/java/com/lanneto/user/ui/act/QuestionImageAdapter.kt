/*
 * Draws the grid of images attached to a question, backed by the activity's uploadImg list. The
 * cell at index uploadImg.size, or any cell when the list is empty, becomes an add tile that calls
 * selectImageFromSd. Every other cell shows its image with a close button. Closing a cell removes
 * that entry; the activity then either hides the grid and brings back addPicGroup, or rebuilds it
 * through showQuestionImage.
 */
package com.lanneto.user.ui.act

import android.view.View
import android.widget.ImageView
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lanneto.user.R
import com.lanneto.user.lis.vlayout.BaseViewHolder
import com.lanneto.user.lis.vlayout.BmsgDelegateAdapter
import com.bumptech.glide.Glide

class QuestionImageAdapter(
    private val activity: MyQuestionActivity,
    private val gridLayoutHelper: GridLayoutHelper,
    itemCount: Int,
    viewType: Int
) :
    BmsgDelegateAdapter(activity, gridLayoutHelper, R.layout.item_my_detail_question_pic, itemCount, viewType) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Cell height: screen width minus side margins and gaps, split across four columns
        val layoutParams = holder.itemView.layoutParams
        // Worked example: a 1080 px screen at 3x density gives 1080 − 45·2 − 33·3 = 891, and 891 /
        // 4 = 222 px after integer division.
        layoutParams.height = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(15.0f) * 2 - ConvertUtils.dp2px(11.0f) * 3) / 4
        holder.itemView.layoutParams = layoutParams
        val addPic = holder.getView<ImageView>(R.id.addPic)
        val gridImage = holder.getView<ImageView>(R.id.gridImage)
        val closeImage = holder.getView<ImageView>(R.id.closeImage)
        // With two images, positions 0 and 1 show pictures and position 2 is the add tile.
        if (activity.uploadImg.size == 0 || position == activity.uploadImg.size) {
            addPic.visibility = View.VISIBLE
            // INVISIBLE still takes up layout space, unlike GONE, so the cell keeps its size.
            gridImage.visibility = View.INVISIBLE
            closeImage.visibility = View.GONE
        } else {
            addPic.visibility = View.GONE
            gridImage.visibility = View.VISIBLE
            closeImage.visibility = View.VISIBLE
            Glide.with(activity).load(activity.uploadImg[position]).into(gridImage)
        }
        addPic.setOnClickListener {
            activity.selectImageFromSd()
        }
        closeImage.setOnClickListener {
            // position is the index captured when this cell was bound. Each removal therefore
            // refreshes the views so the remaining cells bind again.
            activity.uploadImg.removeAt(position)
            if (activity.uploadImg.size == 0) {
                activity.questionPicRecyclerView.visibility = View.GONE
                activity.addPicGroup.visibility = View.VISIBLE
            } else {
                activity.showQuestionImage()
            }
        }
    }
}
