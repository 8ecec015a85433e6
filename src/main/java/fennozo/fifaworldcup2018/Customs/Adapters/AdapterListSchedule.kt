/*
 * Lists matches under a fixed logo row at adapter position 0, so every match sits one position
 * below its index in matchList. Each match gets one of two layouts, chosen by its isLive flag. The
 * row shows time, team names, team images from sofaTeamImages, group and, when present, the score.
 * Clicks go to OnInteractWithList.
 */
package fennozo.fifaworldcup2018.Customs.Adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fennozo.fifaworldcup2018.Customs.Helper.convertToLocalTime
import fennozo.fifaworldcup2018.Customs.Helper.getTeamImageKey
import fennozo.fifaworldcup2018.Customs.Models.Matches
import fennozo.fifaworldcup2018.Customs.Utils.OnInteractWithList
import fennozo.fifaworldcup2018.Customs.Utils.sofaTeamImages
import fennozo.fifaworldcup2018.R

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.view_schedule_list_item.view.*

class AdapterListSchedule(private var matchList: List<Matches>, private var onInteractWithList: OnInteractWithList) : RecyclerView.Adapter<AdapterListSchedule.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        0 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_list_logo_item, parent, false))
        1 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_schedule_list_item_live, parent, false))
        else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_schedule_list_item, parent, false))
    }

    // Example: position 0 gives type 0 (logo). Position 3 reads matchList[2], which gives 1 if
    // that match is live and 2 if not.
    override fun getItemViewType(position: Int): Int = if (position == 0)
        position
    else if (!matchList[position - 1].isLive)
        2
    else
        1

    fun setMatchList(matchList: List<Matches>) {
        this.matchList = matchList
        notifyDataSetChanged()
    }

    // Position 0 is the logo row and binds nothing; every other position maps to list index
    // position - 1.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position > 0)
            bindItems(holder.itemView, position - 1)
    }

    // position here is the matchList index, already shifted past the logo row.
    private fun bindItems(v: View, position: Int) {
        try {
            val match = matchList[position]
            v.tvTime.text = convertToLocalTime(match.matchTime)
            v.tvTeam1.text = match.homeTeamName
            Glide.with(v).load(sofaTeamImages[getTeamImageKey(match.homeTeamId)]!!).into(v.ivESCardTeam1)
            v.tvTeam2.text = match.awayTeamName
            Glide.with(v).load(sofaTeamImages[getTeamImageKey(match.awayTeamId)]!!).into(v.ivESCardTeam2)
            v.tvGroup.text = match.groupName
            // The callback receives the list index and the Matches item, so callers never deal
            // with the header offset.
            v.setOnClickListener { onInteractWithList.onClickOnItem(v, position, match) }
            // Scores appear only when homeScore has a current value. Otherwise both score views
            // are hidden, so a recycled row does not keep old numbers.
            if (match.matchDataJSON.optJSONObject("homeScore") != null && match.matchDataJSON.optJSONObject("homeScore").has("current")) {
                v.tvHomeScore.visibility = View.VISIBLE
                v.tvAwayScore.visibility = View.VISIBLE
                v.tvHomeScore.text = match.matchDataJSON.getJSONObject("homeScore").getString("current")
                v.tvAwayScore.text = match.matchDataJSON.getJSONObject("awayScore").getString("current")
            } else {
                v.tvHomeScore.visibility = View.GONE
                v.tvAwayScore.visibility = View.GONE
            }
        } catch (_: Throwable) {
        }
    }

    // The extra one is the logo row, so an empty list still shows one item.
    override fun getItemCount() = matchList.size + 1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
