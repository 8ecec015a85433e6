/*
 * Shows a match's statistics as rows of JSONObjects. Objects with a "name" key become stat rows,
 * and all others become padding rows that are never bound. Each stat row shows the home and away
 * values beside the name and adds a card icon for the card statistics. "compareCode" picks which
 * side is drawn in white. setStatsList replaces the list and redraws every row.
 */
package fennozo.fifaworldcup2018.Customs.Adapters

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import fennozo.fifaworldcup2018.R

import org.json.JSONObject

class AdapterMatchStats(private var statsList: List<JSONObject>) : RecyclerView.Adapter<AdapterMatchStats.ViewHolder>() {
 val colorWhite = Color.parseColor("#ffffff")
 val colorGrey3 = Color.parseColor("#979797")

 override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
  return when (viewType) {
   1 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_match_stats_row, parent, false))
   else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_padding_row, parent, false))
  }
 }

 override fun getItemViewType(position: Int): Int {
  // Type 1 selects the stats layout in onCreateViewHolder, and type 0 selects the padding layout.
  return if (statsList[position].has("name")) 1 else 0
 }

 fun setStatsList(statsList: List<JSONObject>) {
  this.statsList = statsList
  notifyDataSetChanged()
 }

 override fun onBindViewHolder(holder: ViewHolder, position: Int) {
  if (getItemViewType(position) == 1) {
   val v = holder.itemView
   bindItems(position, v)
  }
 }

 private fun bindItems(position: Int, v: View) {
  try {
   val stat = statsList[position]
   v.findViewById<TextView>(R.id.tvStatsHome).text = stat.getString("home")
   v.findViewById<TextView>(R.id.tvStatsAway).text = stat.getString("away")
   v.findViewById<TextView>(R.id.tvStatsName).text = stat.getString("name")
   // The else branch clears the icon so that a recycled row does not keep a card icon from an
   // earlier statistic.
   when (stat.getString("name")) {
    "Red cards" ->
     v.findViewById<TextView>(R.id.tvStatsName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_card_small, 0, 0, 0)
    "Yellow cards" ->
     v.findViewById<TextView>(R.id.tvStatsName).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_yellow_card_small, 0, 0, 0)
    else ->
     v.findViewById<TextView>(R.id.tvStatsName).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
   }
   if (stat.has("compareCode")) {
    // Code 1 makes the home value white and code 2 makes the away value white, and any other code
    // greys both. With no compareCode key, the row keeps whatever colours it already had.
    when (stat.getInt("compareCode")) {
     1 -> {
      v.findViewById<TextView>(R.id.tvStatsHome).setTextColor(colorWhite)
      v.findViewById<TextView>(R.id.tvStatsAway).setTextColor(colorGrey3)
     }
     2 -> {
      v.findViewById<TextView>(R.id.tvStatsHome).setTextColor(colorGrey3)
      v.findViewById<TextView>(R.id.tvStatsAway).setTextColor(colorWhite)
     }
     else -> {
      v.findViewById<TextView>(R.id.tvStatsAway).setTextColor(colorGrey3)
      v.findViewById<TextView>(R.id.tvStatsHome).setTextColor(colorGrey3)
     }
    }
   }
  } catch (ex: Exception) {

  }
 }

 override fun getItemCount(): Int {
  return statsList.size
 }

 class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
