package kotlinx.android.synthetic.main.fragment_timers.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.antivirus.R

/**
 * The view of fragment_timers that TimersFragment reads, as the retired Kotlin Android
 * Extensions plugin declared it.
 */
val View.list_of_timers: RecyclerView
    get() = findViewById(R.id.list_of_timers)
