/*
 * Binds a JSON array of standings groups into RecyclerView rows, one row per group. Each row shows
 * the group name and exactly four teams, with their names, matches, wins, draws, losses, goals,
 * points and a badge image. The array arrives through the constructor or setMatchList, and each
 * bind reads it fresh. getItemCount follows its length. Each row is filled from its group's "name"
 * and "tableRows" into fixed view ids, and images go from team id through getTeamImageKey and
 * sofaTeamImages to Glide. Any JSON or lookup error stops the filling of that row silently.
 */
package fennozo.fifaworldcup2018.Customs.Adapters

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import fennozo.fifaworldcup2018.Customs.Helper.getTeamImageKey
import fennozo.fifaworldcup2018.Customs.Utils.sofaTeamImages
import fennozo.fifaworldcup2018.R

import com.bumptech.glide.Glide

import org.json.JSONArray

/**
 * The standings array is held by reference and swapped wholesale by setMatchList. Each element
 * must be an object with a "name" string and a "tableRows" array.
 */
class AdapterStandingsTables(private var standings: JSONArray) : RecyclerView.Adapter<AdapterStandingsTables.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_group_standing_table, parent, false))
    }

    /**
     * This only replaces the array and does not notify the adapter. The caller must call
     * notifyDataSetChanged or a similar method, or the item count and the visible rows keep
     * showing the old data until the next rebind.
     */
    fun setMatchList(standings: JSONArray) {
        this.standings = standings
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItems(holder.itemView, position)
    }

    /**
     * The views are filled strictly in order: group name, then names, P, W, D, L, G and PTS
     * columns, then images. An exception partway through leaves the earlier views updated and the
     * later ones as they were.
     */
    private fun bindItems(v: View, position: Int) {
        try {
            // Entries 0 to 3 of tableRows map to the Team1 to Team4 views, and any further entries
            // are ignored. With fewer than four entries, getJSONObject throws on the first missing
            // index, so a three-team group fills only three name views before stopping.
            val jsonArray = standings.getJSONObject(position).getJSONArray("tableRows")
            val tvGroup: AppCompatTextView = v.findViewById<AppCompatTextView>(R.id.tvGroup)
            tvGroup.text = standings.getJSONObject(position).getString("name")

            val tvTeam1: TextView = v.findViewById<TextView>(R.id.tvTeam1)
            tvTeam1.text = jsonArray.getJSONObject(0).getJSONObject("team").getString("name")
            val tvTeam2: TextView = v.findViewById<TextView>(R.id.tvTeam2)
            tvTeam2.text = jsonArray.getJSONObject(1).getJSONObject("team").getString("name")
            val tvTeam3: TextView = v.findViewById<TextView>(R.id.tvTeam3)
            tvTeam3.text = jsonArray.getJSONObject(2).getJSONObject("team").getString("name")
            val tvTeam4: TextView = v.findViewById<TextView>(R.id.tvTeam4)
            tvTeam4.text = jsonArray.getJSONObject(3).getJSONObject("team").getString("name")
            val tvTeam1P: TextView = v.findViewById<TextView>(R.id.tvTeam1P)
            // getString turns numeric JSON values into text, so a matchesTotal of 3 is shown as
            // "3". A missing key throws instead of showing a blank.
            tvTeam1P.text = jsonArray.getJSONObject(0).getJSONObject("totalFields").getString("matchesTotal")
            val tvTeam2P: TextView = v.findViewById<TextView>(R.id.tvTeam2P)
            tvTeam2P.text = jsonArray.getJSONObject(1).getJSONObject("totalFields").getString("matchesTotal")
            val tvTeam3P: TextView = v.findViewById<TextView>(R.id.tvTeam3P)
            tvTeam3P.text = jsonArray.getJSONObject(2).getJSONObject("totalFields").getString("matchesTotal")
            val tvTeam4P: TextView = v.findViewById<TextView>(R.id.tvTeam4P)
            tvTeam4P.text = jsonArray.getJSONObject(3).getJSONObject("totalFields").getString("matchesTotal")
            val tvTeam1W: TextView = v.findViewById<TextView>(R.id.tvTeam1W)
            tvTeam1W.text = jsonArray.getJSONObject(0).getJSONObject("totalFields").getString("winTotal")
            val tvTeam2W: TextView = v.findViewById<TextView>(R.id.tvTeam2W)
            tvTeam2W.text = jsonArray.getJSONObject(1).getJSONObject("totalFields").getString("winTotal")
            val tvTeam3W: TextView = v.findViewById<TextView>(R.id.tvTeam3W)
            tvTeam3W.text = jsonArray.getJSONObject(2).getJSONObject("totalFields").getString("winTotal")
            val tvTeam4W: TextView = v.findViewById<TextView>(R.id.tvTeam4W)
            tvTeam4W.text = jsonArray.getJSONObject(3).getJSONObject("totalFields").getString("winTotal")
            val tvTeam1D: TextView = v.findViewById<TextView>(R.id.tvTeam1D)
            tvTeam1D.text = jsonArray.getJSONObject(0).getJSONObject("totalFields").getString("drawTotal")
            val tvTeam2D: TextView = v.findViewById<TextView>(R.id.tvTeam2D)
            tvTeam2D.text = jsonArray.getJSONObject(1).getJSONObject("totalFields").getString("drawTotal")
            val tvTeam3D: TextView = v.findViewById<TextView>(R.id.tvTeam3D)
            tvTeam3D.text = jsonArray.getJSONObject(2).getJSONObject("totalFields").getString("drawTotal")
            val tvTeam4D: TextView = v.findViewById<TextView>(R.id.tvTeam4D)
            tvTeam4D.text = jsonArray.getJSONObject(3).getJSONObject("totalFields").getString("drawTotal")
            val tvTeam1L: TextView = v.findViewById<TextView>(R.id.tvTeam1L)
            tvTeam1L.text = jsonArray.getJSONObject(0).getJSONObject("totalFields").getString("lossTotal")
            val tvTeam2L: TextView = v.findViewById<TextView>(R.id.tvTeam2L)
            tvTeam2L.text = jsonArray.getJSONObject(1).getJSONObject("totalFields").getString("lossTotal")
            val tvTeam3L: TextView = v.findViewById<TextView>(R.id.tvTeam3L)
            tvTeam3L.text = jsonArray.getJSONObject(2).getJSONObject("totalFields").getString("lossTotal")
            val tvTeam4L: TextView = v.findViewById<TextView>(R.id.tvTeam4L)
            tvTeam4L.text = jsonArray.getJSONObject(3).getJSONObject("totalFields").getString("lossTotal")
            val tvTeam1G: TextView = v.findViewById<TextView>(R.id.tvTeam1G)
            // goalsTotal is displayed exactly as the JSON gives it, with no formatting applied
            // here.
            tvTeam1G.text = jsonArray.getJSONObject(0).getJSONObject("totalFields").getString("goalsTotal")
            val tvTeam2G: TextView = v.findViewById<TextView>(R.id.tvTeam2G)
            tvTeam2G.text = jsonArray.getJSONObject(1).getJSONObject("totalFields").getString("goalsTotal")
            val tvTeam3G: TextView = v.findViewById<TextView>(R.id.tvTeam3G)
            tvTeam3G.text = jsonArray.getJSONObject(2).getJSONObject("totalFields").getString("goalsTotal")
            val tvTeam4G: TextView = v.findViewById<TextView>(R.id.tvTeam4G)
            tvTeam4G.text = jsonArray.getJSONObject(3).getJSONObject("totalFields").getString("goalsTotal")
            val tvTeam1PTS: TextView = v.findViewById<TextView>(R.id.tvTeam1PTS)
            // The points come straight from pointsTotal and are not computed from the wins and
            // draws. Rows keep the JSON order and are not sorted by points here.
            tvTeam1PTS.text = jsonArray.getJSONObject(0).getJSONObject("totalFields").getString("pointsTotal")
            val tvTeam2PTS: TextView = v.findViewById<TextView>(R.id.tvTeam2PTS)
            tvTeam2PTS.text = jsonArray.getJSONObject(1).getJSONObject("totalFields").getString("pointsTotal")
            val tvTeam3PTS: TextView = v.findViewById<TextView>(R.id.tvTeam3PTS)
            tvTeam3PTS.text = jsonArray.getJSONObject(2).getJSONObject("totalFields").getString("pointsTotal")
            val tvTeam4PTS: TextView = v.findViewById<TextView>(R.id.tvTeam4PTS)
            tvTeam4PTS.text = jsonArray.getJSONObject(3).getJSONObject("totalFields").getString("pointsTotal")
            // The team id is mapped by getTeamImageKey to a key in sofaTeamImages. If that key is
            // absent, !! throws, the catch swallows it, and this badge and every later badge in
            // the row stay unloaded. Glide.with(view) ties each load to that view's lifecycle.
            Glide.with(v.findViewById<ImageView>(R.id.ivTeam1))
                    .load(sofaTeamImages[getTeamImageKey(jsonArray.getJSONObject(0).getJSONObject("team").getInt("id"))]!!)
                    .into(v.findViewById<ImageView>(R.id.ivTeam1))
            Glide.with(v.findViewById<ImageView>(R.id.ivTeam2))
                    .load(sofaTeamImages[getTeamImageKey(jsonArray.getJSONObject(1).getJSONObject("team").getInt("id"))]!!)
                    .into(v.findViewById<ImageView>(R.id.ivTeam2))
            Glide.with(v.findViewById<ImageView>(R.id.ivTeam3))
                    .load(sofaTeamImages[getTeamImageKey(jsonArray.getJSONObject(2).getJSONObject("team").getInt("id"))]!!)
                    .into(v.findViewById<ImageView>(R.id.ivTeam3))
            Glide.with(v.findViewById<ImageView>(R.id.ivTeam4))
                    .load(sofaTeamImages[getTeamImageKey(jsonArray.getJSONObject(3).getJSONObject("team").getInt("id"))]!!)
                    .into(v.findViewById<ImageView>(R.id.ivTeam4))

        } catch (th: Throwable) {
            // Incomplete group data or an unknown team image leaves the row partly filled
        }
    }

    /**
     * There is one row per group object, so an empty array shows no rows.
     */
    override fun getItemCount(): Int {
        return standings.length()
    }


    /**
     * Returning the position as the view type gives each position its own type. RecyclerView then
     * reuses a holder only for the same position, while onCreateViewHolder inflates the same
     * layout whatever the type.
     */
    override fun getItemViewType(position: Int): Int = position


}
