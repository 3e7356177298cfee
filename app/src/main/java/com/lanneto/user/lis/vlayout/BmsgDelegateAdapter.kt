/*
 * Base for a single vlayout section. It gives DelegateAdapter the layout helper it was given and
 * inflates layoutId for every holder without attaching it to the parent. It reports a fixed item
 * count and the same view type for every position, and binding is left to subclasses.
 */
package com.lanneto.user.lis.vlayout

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper

/**
 * One vlayout section: itemCount items of layoutId, placed by layoutHelper. Subclasses bind them.
 */
open class BmsgDelegateAdapter(
    private val context: Context,
    private val layoutHelper: LayoutHelper,
    private val layoutId: Int,
    private val itemCount: Int,
    private val viewType: Int
) : DelegateAdapter.Adapter<BaseViewHolder>() {

    override fun onCreateLayoutHelper(): LayoutHelper = layoutHelper

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {}

    override fun getItemCount() = itemCount

    override fun getItemViewType(position: Int) = viewType
}
