/*
 * Shows precaution titles in a vertical list, with each item able to open a dialog holding its
 * detail text. onCreateView inflates the layout and fills the RecyclerView at once from two
 * parallel string-array resources that are paired by index. The listener given to each item routes
 * a string to showDetailedExplanationPopUp.
 */
package com.quanoto.antivirus.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.antivirus.R
import kotlin.jvm.JvmStatic
import kotlin.math.min

class MainFragmentPrecautions : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = MainFragmentPrecautions()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_main_precautions, container, false)
            .also {
                setUpAdapterWithDetails(it)
            }
    }

    /**
     * Needs an attached activity, since requireActivity throws otherwise; the neutral Close button
     * cancels the dialog.
     */
    internal fun showDetailedExplanationPopUp(text: String) {
        AlertDialog.Builder(requireActivity())
            .setTitle("Details")
            .setMessage(text)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setNeutralButton(
                "Close"
            ) { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

    private fun setUpAdapterWithDetails(view: View) {
        val titles = resources.getStringArray(R.array.precautions)
        val details = resources.getStringArray(R.array.precautions_details)
        val data = mutableMapOf<String, String>()
        // Pairs only up to the length of the shorter array, so 6 titles and 5 details give 5
        // entries. A repeated title overwrites the earlier detail but keeps its first position in
        // the insertion-ordered map.
        repeat(min(titles.size, details.size)) {
            data[titles[it]] = details[it]
        }
        val clickListener: (String) -> Unit = {
            showDetailedExplanationPopUp(it)
        }

        val adapter = MainItemAdapterWithDetails(
            data.map {
                // Every item shares the same icon and the same click lambda.
                MainItemWithDetails(Pair(it.key, it.value), R.drawable.ic_info, clickListener)
            }
            , object : MainItemAdapterWithDetails.Callback {
                override fun onItemClicked(item: MainItemWithDetails) {

                }
            })
        view.findViewById<RecyclerView>(R.id.main_recycler_precautions).run {
            // Without a layout manager the RecyclerView would show no rows, so one is set along
            // with the adapter.
            layoutManager = LinearLayoutManager(this@MainFragmentPrecautions.context)
            this.adapter = adapter
        }
    }
}
