/*
 * Shows the final test score as a percentage, tinted between the best-result colour and the
 * worst-result colour, and closes the activity when back is pressed. The score is worked out from
 * the shared TestViewModel answers each time the page resumes.
 */
package com.quanoto.antivirus.ui.test

import android.animation.ArgbEvaluator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.quanoto.antivirus.R
import com.quanoto.antivirus.utils.format

class ResultFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_result, container, false)
        view.findViewById<AppCompatButton>(R.id.result_button_back).setOnClickListener {
            requireActivity().finish()
        }
        return view
    }

    // The score is worked out when the page is shown: ViewPager2 makes this view before the last
    // question is answered.
    override fun onResume() {
        super.onResume()
        val view = requireView()
        var testPercent = 0f
        TestViewModel.testResult?.let {
            // Only items answered yes (yes_no 1) add their vagnost; a no adds 0.
            for (test in it) testPercent += test.yes_no * test.vagnost
        }
        // Example: yes answers with vagnost 2 and 3 out of a total of 10 give 5 / 10 × 100 = 50.
        testPercent = (testPercent / TestViewModel.totalVagnost) * 100
        val percentText = "${testPercent.format(1)} %"

        // The 0–1 fraction picks a point between the two colours, so 0.5 gives the halfway blend.
        val resultColor = ArgbEvaluator().evaluate(
            testPercent / 100,
            ContextCompat.getColor(requireContext(), R.color.best_resultColor),
            ContextCompat.getColor(requireContext(), R.color.worst_resultColor)
        ) as Int

        view.findViewById<TextView>(R.id.percent_text).setTextColor(resultColor)
        view.findViewById<TextView>(R.id.percent_text).text = percentText
    }

    companion object {
        @JvmStatic
        fun newInstance() = ResultFragment()
    }
}
