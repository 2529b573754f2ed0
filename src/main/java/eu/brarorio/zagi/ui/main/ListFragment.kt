/*
 * Shows one tab's list of orders fetched from the server, keeping only those whose status matches
 * the tab's section number. newInstance stores the section number in the arguments. onCreateView
 * binds a RecyclerView to the shared itemList and then calls getData. The asynchronous callback
 * refills that same list and notifies the adapter. A non-200 reply calls MainActivity.show() and
 * asks the user to log in.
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

class ListFragment : Fragment() {

    private lateinit var pageViewModel: PageViewModel
    /**
     * The adapter receives this exact list object, so its contents are changed in place and never
     * reassigned; otherwise the adapter would stop seeing updates.
     */
    private val itemList: ArrayList<NalogBody> = ArrayList()
    private lateinit var itemsAdapter: NalogAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java).apply {
            // With no arguments the index defaults to 1.
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_main, container, false)

        val recyclerView: RecyclerView = root.findViewById(R.id.fragmentListView)
        // itemsAdapter is lateinit, so clearList and the callback in getData need this line to
        // have run first.
        itemsAdapter = NalogAdapter(itemList)
        val mLayoutManager = LinearLayoutManager(root.context)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = itemsAdapter
        // The list may still be empty here; the real rows arrive later through getData's callback.
        itemsAdapter.notifyDataSetChanged()

        getData(root.context)
        return root
    }

    fun clearList() {
        itemList.clear()
        itemsAdapter.notifyDataSetChanged()
    }

    fun getData(context: Context) {
        val api = App.get().api
        // With no api instance no request is sent and the list keeps whatever it held.
        if (api != null) {
            val token = App.get().token
            // A token must exist whenever api does, since the `!!` throws if it is null.
            val tokenBody = TokenBody(token!!)
            api.nalog(tokenBody)?.enqueue(object : Callback<List<NalogBody>?> {
                override fun onResponse(
                    call: Call<List<NalogBody>?>,
                    response: Response<List<NalogBody>?>
                ) {
                    if (response.code() == 200) {
                        itemList.clear()
                        response.body()?.let { itemList.addAll(it) }
                        // Section 1 keeps "izdan" orders; any other section, or missing arguments
                        // (-1), keeps "realiziran". For example, section 2 shows only
                        // "realiziran".
                        val status = if (arguments?.getInt(ARG_SECTION_NUMBER, -1) == 1) {
                            "izdan"
                        } else {
                            "realiziran"
                        }
                        // The filtered copy is written back into itemList rather than replacing
                        // it, so the adapter's reference stays valid.
                        val realizirani = itemList.filter { it.status == status }
                        itemList.clear()
                        itemList.addAll(realizirani)
                        itemsAdapter.notifyDataSetChanged()
                    } else {
                        // activity is null once the fragment is detached, so show() is called only
                        // while attached.
                        if (activity != null) {
                            (activity as MainActivity).show()
                        }
                        Toast.makeText(context, "Molimo, prvo se prijavite!", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onFailure(call: Call<List<NalogBody>?>, t: Throwable) {
                    Toast.makeText(context, t.message, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * The fragment argument representing the section number for the fragment.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int): ListFragment {
            return ListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
    }
}
