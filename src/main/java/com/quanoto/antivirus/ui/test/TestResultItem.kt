/*
 * One question, its answer stored as 1 or 0, and its vagnost score weight.
 */
package com.quanoto.antivirus.ui.test

data class TestResultItem(
    val question: String,
    var yes_no: Int,
    var vagnost: Float,
)
