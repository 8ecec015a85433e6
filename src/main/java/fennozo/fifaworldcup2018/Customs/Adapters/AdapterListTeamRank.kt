/*
 * Shows power-ranking entries taken straight from a JSONArray, one row per element. Rank and
 * points are read as strings, along with the team name. The team image is looked up in
 * sofaTeamImages under the key that getTeamImageKey builds from the team id. The array is kept as
 * given and read again on every bind.
 */
package fennozo.fifaworldcup2018.Customs.Adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fennozo.fifaworldcup2018.Customs.Helper.getTeamImageKey
import fennozo.fifaworldcup2018.Customs.Utils.sofaTeamImages
import fennozo.fifaworldcup2018.R

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.view_team_rank_row_item.view.*

import org.json.JSONArray

class AdapterListTeamRank(private var ranks: JSONArray) : RecyclerView.Adapter<AdapterListTeamRank.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_team_rank_row_item, parent, false))

    fun setRankList(ranks: JSONArray) {
        this.ranks = ranks
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItems(holder.itemView, position)
    }

    /**
     * Each field is read by position from the array. An exception at any step ends binding for
     * that row and is swallowed.
     */
    private fun bindItems(v: View, position: Int) {
        try {
            v.tvRank.text = ranks.getJSONObject(position).getString("ranking")
            v.tvTeam.text = ranks.getJSONObject(position).getJSONObject("team").getString("name")
            v.tvPoints.text = ranks.getJSONObject(position).getString("points")
            Glide.with(v.ivTeam).load(sofaTeamImages[getTeamImageKey(ranks.getJSONObject(position).getJSONObject("team").getInt("id"))]!!).into(v.ivTeam)
        } catch (_: Throwable) {
        }
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * One row per array element, so an empty array shows no rows.
     */
    override fun getItemCount() = ranks.length()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
