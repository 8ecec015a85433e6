/*
 * Fragment that shows a four-team group standings table and fills it from a JSON statistics
 * object. updateMatchData reads the first entry of "standingsTables" and its first four
 * "tableRows" into fixed text views. It also recolours the team names by live status and loads
 * each team's image through Glide. resetMatchData zeroes every cell and shows the table, and
 * showEmptyTable swaps the table for the no-data label. All three touch the synthetic views, so
 * they need the layout inflated by onCreateView.
 */
package fennozo.fifaworldcup2018.Fragments

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fennozo.fifaworldcup2018.Customs.Helper.getTeamImageKey
import fennozo.fifaworldcup2018.Customs.Utils.sofaTeamImages
import fennozo.fifaworldcup2018.R
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_match_detail_table.*
import org.json.JSONObject

/**
 * Bundle key shared by newInstance, which writes the title argument, and onCreate, which reads it
 * back.
 */
private const val TITLE = "titleKey"

class MatchDetailTable : Fragment() {
    /**
     * Null until onCreate finds arguments with a TITLE entry.
     */
    private var titleparam: String? = null

    /**
     * Name colour for rows flagged live; grey2Color is used for every other row.
     */
    val whiteColor : Int = Color.parseColor("#ffffff")
    val grey2Color : Int = Color.parseColor("#979797")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            titleparam = it.getString(TITLE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_match_detail_table, container, false)
    }

    /**
     * Puts "0" in every numeric cell and "0 : 0" in the goals cells. The team-name views also get
     * "0", while tvGroup and the name colours keep their previous values. The visibility check
     * undoes showEmptyTable, so the table reappears after an empty state. Any exception is caught
     * and discarded, leaving the cells set so far.
     */
    fun resetMatchData(){
        try {
            if(tvNoData.visibility != View.GONE){
                tvNoData.visibility = View.GONE
                viewGroupStandingTable.visibility = View.VISIBLE
            }
            tvTeam1.text = "0"
            tvTeam2.text = "0"
            tvTeam3.text = "0"
            tvTeam4.text = "0"
            tvTeam1P.text = "0"
            tvTeam2P.text = "0"
            tvTeam3P.text = "0"
            tvTeam4P.text = "0"
            tvTeam1W.text = "0"
            tvTeam2W.text = "0"
            tvTeam3W.text = "0"
            tvTeam4W.text = "0"
            tvTeam1D.text = "0"
            tvTeam2D.text = "0"
            tvTeam3D.text = "0"
            tvTeam4D.text = "0"
            tvTeam1L.text = "0"
            tvTeam2L.text = "0"
            tvTeam3L.text = "0"
            tvTeam4L.text = "0"
            tvTeam1G.text = "0 : 0"
            tvTeam2G.text = "0 : 0"
            tvTeam3G.text = "0 : 0"
            tvTeam4G.text = "0 : 0"
            tvTeam1PTS.text = "0"
            tvTeam2PTS.text = "0"
            tvTeam3PTS.text = "0"
            tvTeam4PTS.text = "0"
        }catch (e : Exception){

        }

    }

    @SuppressLint("SetTextI18n")
    fun updateMatchData(statistics : JSONObject){
        try {
            // Only index 0 of "standingsTables" and rows 0 to 3 are read. A group with fewer than
            // four rows throws on the missing index, and the catch stops every later assignment.
            // Rows beyond the fourth are ignored.
            val standingTable = statistics.getJSONArray("standingsTables").getJSONObject(0).getJSONArray("tableRows")
            tvGroup.text = statistics.getJSONArray("standingsTables").getJSONObject(0).getString("name")
            tvTeam1.text = standingTable.getJSONObject(0).getJSONObject("team").getString("name")
            tvTeam2.text = standingTable.getJSONObject(1).getJSONObject("team").getString("name")
            tvTeam3.text = standingTable.getJSONObject(2).getJSONObject("team").getString("name")
            tvTeam4.text = standingTable.getJSONObject(3).getJSONObject("team").getString("name")
            tvTeam1P.text = standingTable.getJSONObject(0).getJSONObject("totalFields").getString("matchesTotal")
            tvTeam2P.text = standingTable.getJSONObject(1).getJSONObject("totalFields").getString("matchesTotal")
            tvTeam3P.text = standingTable.getJSONObject(2).getJSONObject("totalFields").getString("matchesTotal")
            tvTeam4P.text = standingTable.getJSONObject(3).getJSONObject("totalFields").getString("matchesTotal")
            tvTeam1W.text = standingTable.getJSONObject(0).getJSONObject("totalFields").getString("winTotal")
            tvTeam2W.text = standingTable.getJSONObject(1).getJSONObject("totalFields").getString("winTotal")
            tvTeam3W.text = standingTable.getJSONObject(2).getJSONObject("totalFields").getString("winTotal")
            tvTeam4W.text = standingTable.getJSONObject(3).getJSONObject("totalFields").getString("winTotal")
            tvTeam1D.text = standingTable.getJSONObject(0).getJSONObject("totalFields").getString("drawTotal")
            tvTeam2D.text = standingTable.getJSONObject(1).getJSONObject("totalFields").getString("drawTotal")
            tvTeam3D.text = standingTable.getJSONObject(2).getJSONObject("totalFields").getString("drawTotal")
            tvTeam4D.text = standingTable.getJSONObject(3).getJSONObject("totalFields").getString("drawTotal")
            tvTeam1L.text = standingTable.getJSONObject(0).getJSONObject("totalFields").getString("lossTotal")
            tvTeam2L.text = standingTable.getJSONObject(1).getJSONObject("totalFields").getString("lossTotal")
            tvTeam3L.text = standingTable.getJSONObject(2).getJSONObject("totalFields").getString("lossTotal")
            tvTeam4L.text = standingTable.getJSONObject(3).getJSONObject("totalFields").getString("lossTotal")
            // goalsTotal is shown exactly as the JSON string gives it, with no reformatting.
            tvTeam1G.text = standingTable.getJSONObject(0).getJSONObject("totalFields").getString("goalsTotal")
            tvTeam2G.text = standingTable.getJSONObject(1).getJSONObject("totalFields").getString("goalsTotal")
            tvTeam3G.text = standingTable.getJSONObject(2).getJSONObject("totalFields").getString("goalsTotal")
            tvTeam4G.text = standingTable.getJSONObject(3).getJSONObject("totalFields").getString("goalsTotal")
            tvTeam1PTS.text = standingTable.getJSONObject(0).getJSONObject("totalFields").getString("pointsTotal")
            tvTeam2PTS.text = standingTable.getJSONObject(1).getJSONObject("totalFields").getString("pointsTotal")
            tvTeam3PTS.text = standingTable.getJSONObject(2).getJSONObject("totalFields").getString("pointsTotal")
            tvTeam4PTS.text = standingTable.getJSONObject(3).getJSONObject("totalFields").getString("pointsTotal")
            // Must run after the names above are assigned, because setWhiteToLive appends to the
            // current text. Reassigning the name on each update keeps the marker from stacking.
            setWhiteToLive(tvTeam1,standingTable.getJSONObject(0).getBoolean("isLive"))
            setWhiteToLive(tvTeam2,standingTable.getJSONObject(1).getBoolean("isLive"))
            setWhiteToLive(tvTeam3,standingTable.getJSONObject(2).getBoolean("isLive"))
            setWhiteToLive(tvTeam4,standingTable.getJSONObject(3).getBoolean("isLive"))

            // The team id goes through getTeamImageKey to index sofaTeamImages. If the map has no
            // entry, !! throws, and the catch skips that image and all images after it.
            Glide.with(ivTeam1).load(sofaTeamImages[getTeamImageKey(standingTable.getJSONObject(0).getJSONObject("team").getInt("id"))]!!).into(ivTeam1)
            Glide.with(ivTeam2).load(sofaTeamImages[getTeamImageKey(standingTable.getJSONObject(1).getJSONObject("team").getInt("id"))]!!).into(ivTeam2)
            Glide.with(ivTeam3).load(sofaTeamImages[getTeamImageKey(standingTable.getJSONObject(2).getJSONObject("team").getInt("id"))]!!).into(ivTeam3)
            Glide.with(ivTeam4).load(sofaTeamImages[getTeamImageKey(standingTable.getJSONObject(3).getJSONObject("team").getInt("id"))]!!).into(ivTeam4)


        }catch (e : Exception){

        }
    }

    /**
     * Appends to whatever text the view already holds, so it relies on the caller setting a fresh
     * name first. For example, a team named "Spain" with isLive true shows "Spain *" in white;
     * with false, it keeps its name in grey.
     */
    private fun setWhiteToLive(tvTeam: TextView, isLive: Boolean) {
        if (isLive){
            tvTeam.setTextColor(whiteColor)
            tvTeam.text = tvTeam.text.toString() + " *"
        } else {
            tvTeam.setTextColor(grey2Color)
        }
    }

    /**
     * Only switches views when the label is not already visible. Unlike the update methods, it has
     * no try/catch, so calling it before the view exists is not guarded.
     */
    fun showEmptyTable(){
        if(tvNoData.visibility != View.VISIBLE){
            tvNoData.visibility = View.VISIBLE
            viewGroupStandingTable.visibility = View.GONE

        }
    }



    /**
     * Builds the fragment with its title stored under TITLE. This lets onCreate read the title
     * back from the arguments Bundle, which the framework restores when it recreates the fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
                MatchDetailTable().apply {
                    arguments = Bundle().apply {
                        putString(TITLE, param1)
                    }
                }
    }
}
