package eu.brarorio.zagi.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Holds the section number of one pager page.
 */
class PageViewModel : ViewModel() {

    private val index = MutableLiveData<Int>()

    fun setIndex(index: Int) {
        // Setting value directly means callers must be on the main thread.
        this.index.value = index
    }
}
