/*
 * Shows OdlazakBody records in the same list_item layout, but puts different data into its fields.
 * adresa holds narucitelj, naziv joins datum with a shortened objekt, and datum is left blank. A
 * tap stores the record in App and opens showOdlazak. It uses mode 3 when neither teren_ostvareno
 * nor administracija_ostvareno is set, and mode 2 otherwise.
 */
package eu.brarorio.zagi.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import eu.brarorio.zagi.R
import eu.brarorio.zagi.MainActivity
import eu.brarorio.zagi.api.response.OdlazakBody
import eu.brarorio.zagi.tools.App

class OdlazakAdapter(private var itemsList: List<OdlazakBody>) : RecyclerView.Adapter<OdlazakAdapter.MyViewHolder>() {
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var naziv: TextView
        var adresa: TextView
        var objekt: TextView
        var datum: TextView
        var oznaka: TextView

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
        val model: OdlazakBody = itemsList[position]

        holder.adresa.text = model.narucitelj
        // An objekt longer than 34 characters becomes its first 34 characters plus " ...", which
        // is 38 characters in all.
        holder.objekt.text = if (model.objekt.length > 34) "" + model.objekt.subSequence(0, 34)+ " ..." else model.objekt
        // This reads the text set on the line above, so it must run after it and shows the
        // shortened objekt.
        holder.naziv.text = model.datum + " | " + holder.objekt.text
        // The field is cleared on every bind, so a recycled holder never keeps older text here.
        holder.datum.text = ""
        holder.oznaka.text = model.nalog

        //Coloring the texts of the item
        holder.naziv.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.red))
        // Colors are set on every bind, so each reused holder shows them no matter what it
        // displayed before.
        holder.datum.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.red))
        holder.oznaka.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.light_blue_900))
        holder.itemView.setOnClickListener {
            App.get().setOdlazak(model)
            // A record with both teren_ostvareno and administracija_ostvareno null opens mode 3.
            // If either one has a value, it opens mode 2.
            if (holder.itemView.context is MainActivity) {
                (holder.itemView.context as MainActivity).showOdlazak(if (model.teren_ostvareno == null && model.administracija_ostvareno == null) 3 else 2)
            }
        }
    }

    //return the size of the list
    override fun getItemCount(): Int {
        return itemsList.size
    }


}
