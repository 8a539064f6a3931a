/*
 * Row data: a text pair, an icon resource, and a detail-click handler.
 */
package com.quanoto.antivirus.ui.main

data class MainItemWithDetails(
    val pair: Pair<String, String>,
    val icon: Int,
    val onDetailClicked: (String) -> Unit
)
