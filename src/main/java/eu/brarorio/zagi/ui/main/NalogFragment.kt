/*
 * Fragment for one tab that lists work orders in a RecyclerView. newInstance stores the section
 * number in the arguments. onCreateView attaches an adapter to itemList and starts getData, which
 * sends the stored token to the nalog endpoint. On a 200 reply, getData replaces the list with
 * orders whose status matches the tab. The adapter shares itemList, so each change to the list
 * must be followed by notifyDataSetChanged before the views show it.
 */
package eu.brarorio.zagi.ui.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import eu.brarorio.zagi.MainActivity
import eu.brarorio.zagi.R
import eu.brarorio.zagi.api.response.NalogBody
import eu.brarorio.zagi.api.response.TokenBody
import eu.brarorio.zagi.tools.App

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment showing the list of work orders for one tab.
 */
class NalogFragment : Fragment() {

    private lateinit var pageViewModel: PageViewModel

    private lateinit var itemsAdapter: NalogAdapter
    private val itemList = ArrayList<NalogBody>()

    /**
     * On create method. Called when fragment created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java).apply {
            // Section 1 is used only when the fragment has no arguments at all.
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
    }

    /**
     * On create view method. Called when fragment view created.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_main, container, false)

        val recyclerView = root.findViewById<RecyclerView>(R.id.fragmentListView)

        // The adapter holds this same list object, so later clears and refills show up in it
        // without passing a new list.
        itemsAdapter = NalogAdapter(itemList)

        val mLayoutManager = LinearLayoutManager(root.context)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = itemsAdapter
        itemsAdapter.notifyDataSetChanged()
        getData(root.context)
        return root
    }

    public fun clearList() {
        itemList.clear()
        itemsAdapter.notifyDataSetChanged()
    }

    /**
     * Getting data for recyclerview.
     */
    fun getData(context: Context) {

        // If api is null, call is null and nothing is sent, so neither callback runs.
        val call: Call<List<NalogBody>>? = App.get().api?.nalog(
            TokenBody(
                App.get().token!!
            )
        )
        call?.enqueue(object : Callback<List<NalogBody>> {
            override fun onResponse(
                call: Call<List<NalogBody>>,
                response: Response<List<NalogBody>>
            ) {
                // The Retrofit client sets its callback executor to the main thread, so itemList
                // is changed here on the UI thread.
                if (response.code() == 200) {
                    itemList.clear()
                    // A null body leaves the list empty.
                    response.body()?.let { itemList.addAll(it) }
                    // sectionNo is -1 when the key is missing and null when there are no
                    // arguments, and both cases fall to the "realiziran" branch. For example, tab
                    // 1 keeps "izdan" orders and tab 2 keeps "realiziran" ones.
                    val sectionNo = arguments?.getInt(ARG_SECTION_NUMBER, -1)
                    val filtered = itemList.filter {
                        if (sectionNo == 1)
                            it.status == "izdan"
                        else
                            it.status == "realiziran"
                    }
                    // filter built a separate list, so clearing itemList here does not lose the
                    // filtered orders.
                    itemList.clear()
                    itemList.addAll(filtered)
                    itemsAdapter.notifyDataSetChanged()
                } else {
                    // activity is null once the fragment is detached. Otherwise it is cast to
                    // MainActivity, whose show() is called before the login toast.
                    if (activity != null)
                        (activity as MainActivity).show()
                    Toast.makeText(context, "Molimo, prvo se prijavite!", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onFailure(call: Call<List<NalogBody>>, t: Throwable) {
                // Network or conversion failures only show the throwable's message, and the list
                // is left as it was.
                Toast.makeText(context, t.message, Toast.LENGTH_SHORT).show()

            }
        })
    }

    override fun onResume() {
        super.onResume()

    }

    companion object {
        /**
         * Function that creates and initializes fragment.
         *
         * @param sectionNumber id of section.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int): NalogFragment {
            // The section number goes into arguments, which onCreate and the reply filter read.
            return NalogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }

        private const val ARG_SECTION_NUMBER = "section_number"
    }
}
