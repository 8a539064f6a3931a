/*
 * Hosts the timer list. It creates one TimerItemRepository per fragment and loads all items into a
 * new TimerItemListAdapter each time the view is built. It also acts as the adapter's listener, so
 * every switch change is saved through the repository.
 */
package com.quanoto.antivirus.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanoto.antivirus.R
import com.quanoto.antivirus.db.entity.TimerItem
import com.quanoto.antivirus.db.repository.TimerItemRepository

import kotlinx.android.synthetic.main.fragment_timers.view.*

/**
 * A fragment representing a list of Items.
 */
class TimersFragment : Fragment(), OnListInteractionListener {


    private lateinit var timerItemsRepository: TimerItemRepository
    private lateinit var adapter: TimerItemListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created in onCreate so it outlives view recreation; onCreateView reads it, and the
        // lateinit property would throw if it were unset.
        timerItemsRepository = TimerItemRepository()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Set the adapter
        val view = inflater.inflate(R.layout.fragment_timers, container, false)

        // The adapter mutates these same objects, and updateTimer saves them, so rebuilding the
        // view reloads the stored state.
        val listOfTimers: MutableList<TimerItem> = timerItemsRepository.getAll()
        adapter = TimerItemListAdapter(listOfTimers, this)
        view.list_of_timers.apply {
            layoutManager = LinearLayoutManager(this@TimersFragment.context)
        }
        view.list_of_timers.adapter = adapter

        return view
    }

    override fun updateTimer(item: TimerItem) {
        timerItemsRepository.updateItem(item)
    }

    // Detaching the adapter recycles the rows, which stops their countdowns.
    override fun onDestroyView() {
        // Runs before super, while requireView can still return the view.
        requireView().list_of_timers.adapter = null
        super.onDestroyView()
    }



}
