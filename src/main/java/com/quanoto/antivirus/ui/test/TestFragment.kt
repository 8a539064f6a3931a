/*
 * Shows one yes/no question of the test, chosen by the page index passed in its arguments. Answers
 * are written straight into the shared TestViewModel list. The next and back buttons move between
 * pages by setting TestViewModel.livePage to the neighbouring index, and back on the first page
 * finishes the activity instead.
 */
package com.quanoto.antivirus.ui.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.checkbox.MaterialCheckBox
import com.quanoto.antivirus.R

class TestFragment : Fragment() {
    private var pageNumber: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to page 0 when there are no arguments or no page key.
        pageNumber = arguments?.getInt(ARGUMENT_PAGE_NUMBER, 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.test_fragment, container, false)
        // Shown one-based, so index 2 of 10 reads "3/10".
        view.findViewById<TextView>(R.id.test_page_number).text = "${pageNumber + 1}/${TestViewModel.PAGE_COUNT}"
        view.findViewById<TextView>(R.id.test_message).text =
            TestViewModel.testResult?.get(pageNumber)?.question ?: "Page - $pageNumber"

        val btNext = view.findViewById<Button>(R.id.test_button_next)
        val checkBoxYes = view.findViewById<MaterialCheckBox>(R.id.checkBox_yes)
        val checkBoxNo = view.findViewById<MaterialCheckBox>(R.id.checkBox_no)

        // Next stays disabled until either box is toggled, so a page can't be passed unanswered.
        btNext.isEnabled = false

        if (pageNumber == TestViewModel.PAGE_COUNT - 1) btNext.text = requireContext().getString(R.string.result)

        btNext.setOnClickListener {
            // From the last question this publishes PAGE_COUNT, one past the final question index.
            if (pageNumber < TestViewModel.PAGE_COUNT) TestViewModel.livePage.value = pageNumber + 1
        }

        view.findViewById<Button>(R.id.test_button_back).setOnClickListener {
            if (pageNumber > 0) TestViewModel.livePage.value = pageNumber - 1
            else requireActivity().finish()
        }

        // Ticking yes unticks no. The no listener then stores 1 again and sets yes checked, which
        // is unchanged and fires nothing further, so yes_no ends at 1.
        checkBoxYes.setOnCheckedChangeListener { _, isChecked ->
            TestViewModel.testResult!![pageNumber].yes_no = if (isChecked) 1 else 0
            checkBoxNo.isChecked = !isChecked
            btNext.isEnabled = true
        }

        checkBoxNo.setOnCheckedChangeListener { _, isChecked ->
            TestViewModel.testResult!![pageNumber].yes_no = if (isChecked) 0 else 1
            checkBoxYes.isChecked = !isChecked
            btNext.isEnabled = true
        }

        return view
    }

    companion object {
        const val ARGUMENT_PAGE_NUMBER = "Page Number"

        fun newInstance(page: Int): Fragment {
            val fragment = TestFragment()
            val args = Bundle()
            args.putInt(ARGUMENT_PAGE_NUMBER, page)
            fragment.arguments = args
            return fragment
        }
    }
}
