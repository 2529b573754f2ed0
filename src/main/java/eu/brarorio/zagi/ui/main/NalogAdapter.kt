/*
 * Shows a list of NalogBody records as rows of the list_item layout. Each row's holder looks up
 * its five TextViews once, and each bind fills them from the record at that position. A tap stores
 * the record through App.get().setNalog and opens details. A long press also stores a new
 * OdlazakBody prefilled from the record and opens showOdlazak(1). Both gestures navigate only when
 * the row's context is a MainActivity.
 */
package eu.brarorio.zagi.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import eu.brarorio.zagi.R
import eu.brarorio.zagi.MainActivity
import eu.brarorio.zagi.api.response.NalogBody
import eu.brarorio.zagi.api.response.OdlazakBody
import eu.brarorio.zagi.tools.App

class NalogAdapter(private var itemsList: List<NalogBody>) : RecyclerView.Adapter<NalogAdapter.MyViewHolder>() {

    //our view holder class that holds view of complete item layout
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(
        view
    ) {
        var naziv: TextView
        var adresa: TextView
        var objekt: TextView
        var datum: TextView
        var oznaka: TextView

        //initializing each view variable from the list_item layout
        init {
            naziv = view.findViewById(R.id.naziv)
            adresa = view.findViewById(R.id.adresa)
            objekt = view.findViewById(R.id.objekt)
            datum = view.findViewById(R.id.datum)
            oznaka = view.findViewById(R.id.oznaka)
        }
    }

    //inflating the list_item view/layout using LayoutInflater.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false)
        return MyViewHolder(itemView)
    }

    //Binding data to the views using viewHolder Object. Called for each item of list
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model: NalogBody = itemsList[position]
        // A narucitelj longer than 30 characters is cut to its first 30 plus "...". For example, a
        // 35-character name is shown as 33 characters.
        holder.naziv.text =
            if (model.narucitelj.length <= 30) model.narucitelj else model.narucitelj.substring(
                0,
                30
            ) + "..."
        // The address counts as missing when it is null, empty or the literal text "null", and
        // then only grad is shown. Otherwise both are joined, as in "Ilica 1, Zagreb".
        holder.adresa.text = if (model.adresa != null && model.adresa != "" && model.adresa != "null") model.adresa + ", " + model.grad else model.grad
        holder.objekt.text = model.objekt
        holder.datum.text = model.created_at
        holder.oznaka.text = model.oznaka

        //Handling the view clicks within a recyclerView Item
        holder.itemView.setOnClickListener {
            // The record is stored in App before the activity is called, so it is already set when
            // showDetails runs.
            App.get().setNalog(model)
            if (holder.itemView.context is MainActivity) {
                (holder.itemView.context as MainActivity).showDetails()
            }
        }
        holder.itemView.setOnLongClickListener {
            App.get().setNalog(model)
            // Apart from the record's objekt and the fixed label "ručno dodavanje", every field of
            // this OdlazakBody is an empty string.
            App.get().setOdlazak(OdlazakBody("", "",  model.objekt, "", "", "", "", "", "","","ručno dodavanje","",""))
            if (holder.itemView.context is MainActivity) {
                (holder.itemView.context as MainActivity).showOdlazak(1)
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return@setOnLongClickListener true
        }
    }

    //return the size of the list
    override fun getItemCount(): Int {
        return itemsList.size
    }
}
