/*
 * Shows a tree of procedure filter items as one flat RecyclerView list, with section headers
 * pinned through the sticky-header listener. Expanding a parent row inserts its child models into
 * the shared modelsAll list right after it, and collapsing removes every deeper-level row that
 * follows it. Each row's expand state, selection flag and shouldAnimate flag drive how the next
 * bind draws it. Tapping a radio button keeps one selection across the whole tree and reports
 * filter additions and removals to the delegate. Tapping a leaf row asks the delegate to show that
 * procedure. setData must supply the list before any row is bound.
 */
package com.jaltetix.charts.modules.main.fragments.filtering

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener
import com.jaltetix.charts.R

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

open class FilterPopUpAdapter (private val context: Context, val delegate: FilterItemDelegate) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KmStickyListener, AnkoLogger {

    /**
     * Holds the rows currently on screen, in display order. Expand and collapse change it in
     * place. setData replaces it with the caller's own list object, so that list changes too.
     */
    private var modelsAll = ArrayList<ProcedureFilterItem>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var listItemContainer: RelativeLayout = itemView.findViewById(R.id.filter_item_content)
        var textView: TextView = itemView.findViewById(R.id.tvName)
        var imgArrow: ImageView = itemView.findViewById(R.id.filter_item_expand_arrow)
        var textViewHolder: RelativeLayout = itemView.findViewById(R.id.filter_item_main_container)
        var radioButton: ImageView = itemView.findViewById(R.id.filter_radio_button)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.filter_header_textview)
    }


    /**
     * Gives the same header layout for every section, whatever position is passed.
     */
    override fun getHeaderLayout(headerPosition: Int?): Int? {
        return R.layout.filter_list_header
    }

    /**
     * Walks back from the item to the nearest header. For example, with [H, a, b, H, c], position
     * 4 checks 4, then 3, and returns 3. Position 0 is never checked and is the fallback when no
     * header is found above the item.
     */
    override fun getHeaderPositionForItem(itemPosition: Int?): Int? {
        var headerPosition = 0

        if (itemPosition != null)
        {
            for (currentPosition in itemPosition downTo 1)
            {
                if (isHeader(currentPosition) == true)
                {
                    headerPosition = currentPosition
                    break
                }
            }
        }

        return headerPosition
    }

    override fun isHeader(itemPosition: Int?): Boolean? {
        // A null or negative position counts as not a header, so callers get false and not an
        // index error.
        return itemPosition?.let {it >= 0 && modelsAll[it].filterItemType == ProcedureFilterItem.ProcedureFilterItemType.HEADER} ?: false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type values here must match the ones getItemViewType returns for header and
        // item rows.
        return if (viewType == FilterItemModel.FilterModelType.HEADER.value) {
            val view = LayoutInflater.from(context).inflate(R.layout.filter_list_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.filter_list_item, parent, false)
            ViewHolder(view)
        }

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Both holder kinds read the same model. A header row uses only its header text.
        val item = modelsAll[position]

        if (holder is HeaderViewHolder) {
            holder.textView.text = item.header
        }else if (holder is ViewHolder) {
            holder.textView.text = item.name
            // The model and bind-time position are stored as tags so the shared click listeners
            // can find which row was tapped.
            holder.itemView.setTag(R.string.MODEL, item)
            holder.itemView.setTag(R.string.position, position)
            holder.radioButton.setTag(R.string.MODEL, item)
            holder.radioButton.setTag(R.string.position, position)

            val layout = holder.listItemContainer.layoutParams as RelativeLayout.LayoutParams
            // Indents one step of 10dp per level below the first. Level 1 gets 0dp, level 2 gets
            // 10dp and level 3 gets 20dp.
            layout.setMargins((context.dip(10) * item.level) - context.dip(10), layout.topMargin, layout.rightMargin, layout.bottomMargin)

            if (item.isSelected) {
                holder.radioButton.setImageResource(R.drawable.ic_circle_toggle_selected)
                holder.textView.textColor = 0xFF27B8FF.toInt()
            } else {
                holder.radioButton.setImageResource(R.drawable.ic_circle_toggle_unselected)
                holder.textView.textColor = 0xFFFFFFFF.toInt()
            }

            when (item.state) {

                // An opened row runs the arrow animation from 0 to 90 degrees on every bind.
                FilterItemModel.STATE.OPENED -> {

                    val anim = ObjectAnimator.ofFloat(holder.imgArrow, "rotation", 0f, 90f)
                    anim.duration = 400
                    anim.start()
                }
                FilterItemModel.STATE.CLOSED -> {

                    // A collapsed row animates its arrow back only when shouldAnimate is set. The
                    // expand handler clears that flag on the shifted rows, so they do not replay a
                    // closing animation.
                    if (item.shouldAnimate) {
                        val anim = ObjectAnimator.ofFloat(holder.imgArrow, "rotation", 90f, 0f)
                        anim.duration = 400
                        anim.repeatMode = ValueAnimator.REVERSE
                        anim.start()
                    }

                    item.shouldAnimate = true //a skipped animation is skipped for one bind only


                }
            }

            holder.itemView.setOnTouchListener(object : View.OnTouchListener {

                override fun onTouch(view: View, event: MotionEvent?): Boolean {
                    // Lets the parent list intercept the gesture again. Returning false leaves
                    // click handling to the normal listeners.
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    return false
                }

            })

            // A parent row shows the arrow and hides the radio button. A leaf row shows the radio
            // button and keeps the arrow's space with INVISIBLE.
            holder.imgArrow.visibility = if (item.models.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            holder.radioButton.visibility = if (item.models.isNotEmpty()) View.GONE else View.VISIBLE

            holder.radioButton.setOnClickListener(object: View.OnClickListener {

                override fun onClick(v: View?) {

                    val position = v?.getTag(R.string.position) as Int
                    val model = v.getTag(R.string.MODEL) as ProcedureFilterItem

                    // Parent rows can't be selected. Their radio button is hidden in any case.
                    if (model.models.isNotEmpty()) {return}

                    // This keeps a single selection across the whole list, including rows hidden
                    // under collapsed parents. Any other selected row is cleared, has its filter
                    // removed and, if shown, is redrawn before the tapped row toggles. If the
                    // tapped row is already the selected one, it is only toggled off below.
                    val selected = findSelected(modelsAll)

                    if (selected != null)
                    {
                        // Is -1 when the selected row is hidden under a collapsed parent, so no
                        // redraw is requested for it.
                        val index = modelsAll.indexOf(selected)
                        if (selected != model) {
                            selected.isSelected = false
                            removeFilter(selected)
                            if (index > -1) notifyItemChanged(index)
                        }
                    }



                    // Tapping the selected row again turns it off and removes its filter. Tapping
                    // an unselected row selects it and adds a filter based on its type.
                    model.isSelected = !model.isSelected

                    if(model.isSelected)
                    {
                        // Types without a case here, such as headers, are selected without telling
                        // the delegate.
                        when (model.filterItemType) {
                            ProcedureFilterItem.ProcedureFilterItemType.RUNWAY -> {
                                delegate.onAddRunway(model.runway)
                            }

                            ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> {
                                delegate.onAddArrival(model.procedureData.first, model.procedureData.second)
                            }

                            ProcedureFilterItem.ProcedureFilterItemType.APPROACH -> {
                                delegate.onAddApproach(model.procedureData.first, model.procedureData.second)
                            }


                            ProcedureFilterItem.ProcedureFilterItemType.DEPARTURE -> {
                                delegate.onAddDeparture(model.procedureData.first, model.procedureData.second)
                            }

                            ProcedureFilterItem.ProcedureFilterItemType.APPROACH_RUNWAY -> {
                                delegate.onAddApproachRunway(model.runway)
                            }

                            else -> {

                            }
                        }
                    } else {
                        removeFilter(model)
                    }
                    // Redraws the tapped row with its new radio image and text colour.
                    notifyItemChanged(position)

                }

            })

            holder.itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {

                    val position = v?.getTag(R.string.position) as Int
                    val model = v.getTag(R.string.MODEL) as ProcedureFilterItem

                    // A row with children toggles expand or collapse. A leaf row is passed to the
                    // delegate for display.
                    if (model.models.isNotEmpty())
                    {
                        when (model.state) {

                            FilterItemModel.STATE.CLOSED -> {



                                // Children go in right after the parent. For example, a parent at
                                // 2 with 3 children places them at 3, 4 and 5.
                                modelsAll.addAll(position+1, model.models)
                                notifyItemRangeInserted(position+1, model.models.size)
                                // The parent is rebound after its state becomes OPENED below, so
                                // its arrow rotates open.
                                notifyItemChanged(position)

                                // Marks every row from index position plus child count to the end.
                                // With the example above, that is index 5 onward.
                                modelsAll.slice(position + model.models.size until modelsAll.size).forEach { v -> v.shouldAnimate = false }

                                //refresh the shifted rows once the arrow animation is done
                                Handler().postDelayed({
                                    notifyItemRangeChanged(position + model.models.size, modelsAll.size)
                                }, 400)


                                // Set after the notify calls. The rebind they schedule still reads
                                // the new state.
                                model.state = FilterItemModel.STATE.OPENED

                            }

                            FilterItemModel.STATE.OPENED -> run {

                                //find the indexes to remove based on level
                                var nextPosition = position+1
                                var nextNode=modelsAll.size
                                // Descendants are the rows after the parent with a deeper level.
                                // The scan stops at the first row at the parent's level or
                                // shallower, or at the end of the list.
                                for (i in nextPosition until modelsAll.size) {
                                    val item = modelsAll[i]
                                    if (item.level<=model.level) {
                                        nextNode=i
                                        break
                                    } else {
                                        if (item.state==FilterItemModel.STATE.OPENED) {
                                            // Nested open nodes are marked closed because their
                                            // rows are removed in this same range, so expanding
                                            // them later starts from a closed state.
                                            item.state = FilterItemModel.STATE.CLOSED //close any open node
                                        }
                                    }
                                }
                                // For example, a level-1 parent at 2 followed by levels 2, 3, 2, 1
                                // at indices 3 to 6 gives nextNode 6 and removes 3 rows.
                                val count=nextNode-position-1 //update number of elements to remove

                                if (count!=-1) {
                                    modelsAll.subList(position+1, nextNode).clear() //remove the elements from given position
                                    notifyItemRangeRemoved(position+1, count)
                                    notifyItemRangeChanged(position+1, count)
                                    // Rebinds from the parent to the end so each row's position
                                    // tag matches its new index.
                                    notifyItemRangeChanged(position, modelsAll.size-position)
                                }

                                model.state = FilterItemModel.STATE.CLOSED
                            }
                            else -> {}

                        }
                    }
                    else {

                        // The type is read from the model captured when this row was bound.
                        when(item.filterItemType) {

                            ProcedureFilterItem.ProcedureFilterItemType.APPROACH -> {
                                delegate.onShowApproach(item.procedureData.first, item.procedureData.second)
                            }

                            ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> {
                                delegate.onShowArrival(item.procedureData.first, item.procedureData.second)
                            }

                            ProcedureFilterItem.ProcedureFilterItemType.DEPARTURE -> {
                                delegate.onShowDeparture(item.procedureData.first, item.procedureData.second)
                            }

                            else -> {

                            }
                        }


                    }
                }

            })

        }
    }

    /**
     * Only header models get the header view type. Every other filter type uses the item layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (modelsAll[position].filterItemType) {
            ProcedureFilterItem.ProcedureFilterItemType.HEADER -> {
                FilterItemModel.FilterModelType.HEADER.value
            }
            else -> {
                FilterItemModel.FilterModelType.ITEM.value
            }
        }
    }


    override fun getItemCount(): Int {
        return modelsAll.size
    }

    /**
     * Searches depth-first, a parent before its children and in list order. It returns the first
     * selected item, which includes rows hidden under collapsed parents through their models.
     */
    private fun findSelected(items: Collection<ProcedureFilterItem>): ProcedureFilterItem? {
        for (item in items) {
            if (item.isSelected) return item
            findSelected(item.models)?.let { return it }
        }
        return null
    }

    /**
     * Procedure removals pass only the first part of procedureData, while additions pass both
     * parts. Types not listed here do nothing.
     */
    private fun removeFilter(model: ProcedureFilterItem) {
        when (model.filterItemType) {
            ProcedureFilterItem.ProcedureFilterItemType.RUNWAY -> delegate.onRemoveRunway(model.runway)
            ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> delegate.onRemoveArrival(model.procedureData.first)
            ProcedureFilterItem.ProcedureFilterItemType.APPROACH -> delegate.onRemoveApproach(model.procedureData.first)
            ProcedureFilterItem.ProcedureFilterItemType.DEPARTURE -> delegate.onRemoveDeparture(model.procedureData.first)
            ProcedureFilterItem.ProcedureFilterItemType.APPROACH_RUNWAY -> delegate.onRemoveApproachRunway(model.runway)
            else -> {}
        }
    }

    fun setData (list: ArrayList<ProcedureFilterItem>) {
        modelsAll = list
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the model's hashCode, so two models with equal hashes get the same id.
        return modelsAll[position].hashCode().toLong()
    }

    /**
     * Fills the pinned header view with the text of the header at the given position. A null view
     * or null position leaves the header unchanged.
     */
    override fun bindHeaderData(header: View?, headerPosition: Int?) {

        val listItem = header?.findViewById<TextView>(R.id.filter_header_textview)

        headerPosition?.let {
            if (listItem != null) {
                listItem.text = modelsAll[headerPosition].header
            }
        }

    }
}
