// Stand-in for the outside app-update library (com.bellatix.appupdate): told which dialog button was used.
package com.bellatix.appupdate.listener

fun interface OnButtonClickListener {
    fun onButtonClick(id: Int)
}
