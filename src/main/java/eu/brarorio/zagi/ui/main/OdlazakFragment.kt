/*
 * Loads odlasci from the backend for one pager page and shows them in a RecyclerView. newInstance
 * stores the section number in the fragment arguments. onCreate hands that number to
 * PageViewModel, defaulting to 1. onCreateView wires an adapter over the shared itemList and calls
 * getData, which asks for finished odlasci in section 2 and for all of them otherwise. On HTTP 200
 * it replaces the list contents in place and notifies the adapter. Any other status opens
 * MainActivity's prompt and a sign-in toast, and a transport failure toasts the exception message.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import eu.brarorio.zagi.MainActivity
import eu.brarorio.zagi.R
import eu.brarorio.zagi.api.response.OdlazakBody
import eu.brarorio.zagi.api.response.TokenBody
import eu.brarorio.zagi.tools.App

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment showing the odlasci for one tab: section 1 all of them, section 2 the finished ones.
 */
class OdlazakFragment : Fragment() {

    /**
     * getData's callback calls this on a 200 reply, so getData must run only after onCreateView
     * has assigned it.
     */
    private lateinit var itemsAdapter: OdlazakAdapter
    /**
     * The adapter is built over this same list object, so rows change by clearing and refilling
     * it, never by replacing it.
     */
    private val itemList = ArrayList<OdlazakBody>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the section falls back to 1.
        ViewModelProvider(this).get(PageViewModel::class.java).setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_main, container, false)
        val recyclerView = root.findViewById<RecyclerView>(R.id.fragmentListView)
        itemsAdapter = OdlazakAdapter(itemList)
        recyclerView.layoutManager = LinearLayoutManager(root.context)
        recyclerView.adapter = itemsAdapter
        // A fresh request goes out every time the view is recreated, not only on first creation.
        getData(root.context)
        return root
    }

    fun getData(context: Context) {
        val api = App.get().api
        // App.get().token must be non-null here, or the !! throws before any request is made.
        val token = TokenBody(App.get().token!!)
        // Section 2 (pager position 3) asks for finished odlasci; any other value, including
        // missing arguments, asks for all. If api is null, call is null and nothing is loaded.
        val call = if (arguments?.getInt(ARG_SECTION_NUMBER) == 2) api?.odlazak_zavrseni(token) else api?.odlazak(token)
        call?.enqueue(object : Callback<List<OdlazakBody>> {
            override fun onResponse(call: Call<List<OdlazakBody>>, response: Response<List<OdlazakBody>>) {
                // Only an exact 200 counts as success; every other status, including other 2xx
                // codes, takes the sign-in branch.
                if (response.code() == 200) {
                    itemList.clear()
                    // A null body leaves the list empty, because it was already cleared.
                    response.body()?.let { itemList.addAll(it) }
                    itemsAdapter.notifyDataSetChanged()
                } else {
                    // activity is null once the fragment is detached, and the cast assumes the
                    // host is MainActivity.
                    if (activity != null)
                        (activity as MainActivity).show()
                    Toast.makeText(context, "Molimo, prvo se prijavite!", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<List<OdlazakBody>>, t: Throwable) {
                // context is the one passed to getData, which may outlive this fragment's view.
                Toast.makeText(context, t.message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(sectionNumber: Int): OdlazakFragment {
            // Putting the section in arguments lets it survive recreation, because the framework
            // restores fragment arguments.
            return OdlazakFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }

        private const val ARG_SECTION_NUMBER = "section_number"
    }
}
