package com.lanneto.user.lis.vlayout

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The item's child with this id, as the type the caller names.
     */
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    /**
     * The same lookup for callers that name no type.
     */
    @JvmName("getChildView")
    fun getView(id: Int): View = itemView.findViewById(id)
}
