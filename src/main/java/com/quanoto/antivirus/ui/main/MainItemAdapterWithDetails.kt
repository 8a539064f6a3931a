/*
 * Shows a list of MainItemWithDetails rows, each inflated from one layout. Binding puts the pair's
 * first value in the text and the icon in the image. Tapping the image passes the pair's second
 * value to that item's own lambda. Tapping anywhere else on the row hands the item to the shared
 * Callback.
 */
package com.quanoto.antivirus.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.antivirus.R

class MainItemAdapterWithDetails(
    var items: List<MainItemWithDetails>,
    val callback: Callback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface Callback {
        fun onItemClicked(item: MainItemWithDetails)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderItem {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.main_item, parent, false)
        return HolderItem(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder is marked not recyclable, so RecyclerView does not reuse it for another
        // position.
        holder.setIsRecyclable(false)
        // onCreateViewHolder only ever returns HolderItem, so the else branch is never reached.
        when (holder) {
            is HolderItem -> holder.bind(items[position])
            else -> throw IllegalArgumentException("Unknown Holder")
        }
    }

    inner class HolderItem(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: MainItemWithDetails) {
            itemView.findViewById<TextView>(R.id.main_item_text).text = item.pair.first
            itemView.findViewById<ImageView>(R.id.main_item_image).setImageResource(item.icon)
            // The image opens the details for the item's second value
            itemView.findViewById<ImageView>(R.id.main_item_image).setOnClickListener{
                item.onDetailClicked.invoke(item.pair.second)
            }
            itemView.setOnClickListener {
                // The position is NO_POSITION while the holder is detached or pending layout, and
                // indexing items with it would throw.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The item is read from items at click time, so a replaced list reports
                    // whatever now sits at this position.
                    callback.onItemClicked(items[adapterPosition])
                }
            }

        }

    }


}
