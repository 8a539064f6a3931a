/*
 * Shows symptom titles in a vertical list with a detail dialog per item, plus a button that starts
 * the test. onCreateView wires the button first, then builds the list from two string arrays
 * paired by index. The pairing and the dialog work the same way as on the precautions page.
 */
package com.quanoto.antivirus.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.antivirus.R
import com.quanoto.antivirus.TestActivity
import com.quanoto.antivirus.ui.test.TestViewModel
import kotlin.jvm.JvmStatic
import kotlin.math.min

class MainFragmentSymptoms : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = MainFragmentSymptoms()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_main_symptoms, container, false)
        view.findViewById<AppCompatButton>(R.id.button_test).setOnClickListener {
            // The shared livePage is set to 0 before TestActivity starts, so the activity finds 0
            // there rather than a value left by an earlier run.
            TestViewModel.livePage.value = 0
            startActivity(Intent(requireContext(), TestActivity::class.java))
        }
        setUpAdapterWithDetails(view)
        return view
    }

    /**
     * requireActivity throws if the fragment is detached when this is called; the Close button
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
        val titles = resources.getStringArray(R.array.symptoms)
        val details = resources.getStringArray(R.array.symptoms_details)
        val data = mutableMapOf<String, String>()
        // The count is the smaller of the two sizes, so 8 titles and 7 details give 7 rows.
        // Duplicate titles collapse into one entry that holds the last detail.
        repeat(min(titles.size, details.size)) {
            data[titles[it]] = details[it]
        }
        // Each item carries this lambda, which shows whatever string it is invoked with in the
        // dialog.
        val clickListener: (String) -> Unit = {
            showDetailedExplanationPopUp(it)
        }

        val adapter = MainItemAdapterWithDetails(
            data.map {
                MainItemWithDetails(Pair(it.key, it.value), R.drawable.ic_info, clickListener)
            }
            , object : MainItemAdapterWithDetails.Callback {
                override fun onItemClicked(item: MainItemWithDetails) {

                }
            })
        view.findViewById<RecyclerView>(R.id.main_recycler_symptoms).run {
            layoutManager = LinearLayoutManager(this@MainFragmentSymptoms.context)
            this.adapter = adapter
        }
    }
}
