/*
 * Shows a match's incident list as rows, where each row is a JSONObject and its "isHome" flag
 * picks a home or an away layout. getItemViewType maps that flag to 1 or 0, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder passes that layout's three text views to
 * bindItems, which fills them from the incident's fields. setHighlightsList swaps in a new list,
 * and clicks on a row's time label go out through OnInteractWithList.
 */
package fennozo.fifaworldcup2018.Customs.Adapters

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import fennozo.fifaworldcup2018.Customs.Utils.OnInteractWithList
import fennozo.fifaworldcup2018.R

import org.json.JSONObject

class AdapterMatchHighlightList(private var highlightList: List<JSONObject>,
                                private val onInteractWithList: OnInteractWithList) : RecyclerView.Adapter<AdapterMatchHighlightList.ViewHolder>() {
 override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
  return when (viewType) {
   1 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_highlight_home_row, parent, false))
   else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_highlight_away_row, parent, false))
  }
 }

 override fun getItemViewType(position: Int): Int {
  return if (highlightList[position].getBoolean("isHome")) 1 else 0
 }

 /**
  * Keeps the given list reference rather than a copy, then makes RecyclerView rebind every row.
  */
 fun setHighlightsList(highlightList: List<JSONObject>) {
  this.highlightList = highlightList
  notifyDataSetChanged()
 }

 override fun onBindViewHolder(holder: ViewHolder, position: Int) {
  val v = holder.itemView
  // The home and away layouts use different view ids, so this branch must agree with the layout
  // inflated for the same type.
  if (getItemViewType(position) == 1) {
   // Home Team's highlight view
   bindItems(highlightList[position], v.findViewById(R.id.tvHomeTime), v.findViewById(R.id.tvHome1), v.findViewById(R.id.tvHome2))
  } else {
   // Away Team's highlight view
   bindItems(highlightList[position], v.findViewById(R.id.tvAwayTime), v.findViewById(R.id.tvAway1), v.findViewById(R.id.tvAway2))
  }
 }

 @SuppressLint("SetTextI18n")
 private fun bindItems(highlight: JSONObject, tvTime: TextView, tv1: TextView, tv2: TextView) {
  try {
   var event1 = ""
   var event2 = ""
   var teamIcon: Int? = 0
   var time = highlight.getInt("time")
   if (highlight.has("addedTime"))
    time+=highlight.getInt("addedTime")
   tvTime.text = time.toString() + "'"
   when (highlight.getString("incidentClass")) {
    "regulargoal" -> {
     event1 = highlight.getJSONObject("player").getString("name")
     teamIcon = R.drawable.ic_soccer
    }
    "substitutionin" -> {
     event1 = highlight.getJSONObject("playerIn").getString("name")
     event2 = highlight.getJSONObject("playerOut").getString("name")
     teamIcon = R.drawable.ic_up_down_arrow
    }
    "yellowcard" -> {
     event1 = highlight.getJSONObject("player").getString("name")
     if (highlight.has("reason"))
      event2 = highlight.getString("reason")
     teamIcon = R.drawable.ic_yellow_card
    }
    "owngoal" -> {
     event1 = highlight.getJSONObject("player").getString("name")
     teamIcon = R.drawable.ic_own_goal
    }
    "penalty" -> {
     event1 = highlight.getJSONObject("player").getString("name")
     teamIcon = R.drawable.ic_soccer
     // For a penalty, the time label shows the score instead of the minute, for example "2 - 1".
     tvTime.text = highlight.getString("homeScore")+" - "+highlight.getString("awayScore")
    }
    "missedpenalty" -> {
     event1 = highlight.getJSONObject("player").getString("name")
     teamIcon = R.drawable.ic_missed_goal
     tvTime.text = ""
    }
    "redcard" -> {
     event1 = highlight.getJSONObject("player").getString("name")
     if (highlight.has("reason"))
      event2 = highlight.getString("reason")
     teamIcon = R.drawable.ic_red_card
    }
   }
   tv1.text = event1
   // Visibility is set in both branches because a recycled row may still hold the other state.
   if (event2.isEmpty()) {
    tv2.text = event2
    tv2.visibility = View.GONE
   } else {
    tv2.text = event2
    tv2.visibility = View.VISIBLE
   }
   // Sends the time view, the fixed value 0 and the incident's description text to the listener.
   tvTime.setOnClickListener {
    onInteractWithList.onClickOnItem(tvTime, 0, highlight.getString("incidentDescription"))
   }
   // Home rows put the icon to the right of the time and away rows put it to the left.
   if (highlight.getBoolean("isHome"))
    tvTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, teamIcon!!, 0)
   else
    tvTime.setCompoundDrawablesWithIntrinsicBounds(teamIcon!!, 0, 0, 0)
  } catch (e: Throwable) {

  }
 }

 override fun getItemCount(): Int {
  return highlightList.size
 }

 class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
