/*
 * Shows a match's statistics as one flat RecyclerView list built from a nested JSON payload.
 * updateStatsData rebuilds statsList from scratch on each call, and resetStats empties it. Both
 * pass that same list to the adapter made in setupView and toggle the no-stats text, so they need
 * the view to exist.
 */
package fennozo.fifaworldcup2018.Fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import fennozo.fifaworldcup2018.Customs.Adapters.AdapterMatchStats
import fennozo.fifaworldcup2018.R

import org.json.JSONObject

private const val TITLE = "titleKey"

class MatchDetailStats : Fragment() {
    private var titleparam: String? = null
    private val statsList = mutableListOf<JSONObject>()
    var rvAdapter: AdapterMatchStats? = null
    /**
     * Empty object added after each group's items as a separator row; one instance serves every
     * group.
     */
    var emptyPaddingJSONObject = JSONObject("{}")

    companion object {
        @JvmStatic
        fun newInstance(param1: String): MatchDetailStats {
            val fragment = MatchDetailStats()
            val args = Bundle()
            args.putString(TITLE, param1)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            titleparam = it.getString(TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_match_detail_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }


    private fun setupView() {
        try {
            val rvMatchList = view!!.findViewById<RecyclerView>(R.id.rvMatchStats)
            rvMatchList.layoutManager = LinearLayoutManager(rvMatchList.context, LinearLayoutManager.VERTICAL, false)
            rvMatchList.adapter = AdapterMatchStats(statsList)
            rvAdapter = rvMatchList.adapter as AdapterMatchStats
        } catch (e: Exception) {
        }

    }

    fun resetStats() {
        try {
            statsList.clear()
            updateAdaptersMatchList()
            val tvNoStats = view!!.findViewById<TextView>(R.id.tvNoStats)
            tvNoStats.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    private fun updateAdaptersMatchList() {
        rvAdapter?.setStatsList(statsList)
    }

    @SuppressLint("SetTextI18n")
    fun updateStatsData(statistics: JSONObject) {
        statsList.clear()
        try {
            // Reads only the first period, and only when its period name is ALL in any letter
            // case; otherwise the list stays empty.
            if (statistics.optJSONArray("periods") != null && statistics.optJSONArray("periods").getJSONObject(0).getString("period").equals("ALL", ignoreCase = true)) {
                val groups = statistics.optJSONArray("periods").getJSONObject(0).getJSONArray("groups")
                // Flattens the groups into one list: groups of 3 and 2 items give 3 + 1 + 2 + 1 =
                // 7 entries, each group followed by the padding object.
                for (group in 0 until groups.length()) {
                    val statisticsItems = groups.getJSONObject(group).getJSONArray("statisticsItems")
                    for (statisticItem in 0 until statisticsItems.length()) {
                        statsList.add(statisticsItems.getJSONObject(statisticItem))
                    }
                    statsList.add(emptyPaddingJSONObject)
                }
            }
        } catch (e: Exception) {
            // Any parse failure drops the items already added, so a partial list is never shown.
            statsList.clear()
        }

        // These lookups sit outside the try, so a call with no view throws to the caller.
        if (statsList.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.tvNoStats).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.tvNoStats).visibility = View.VISIBLE
        }
        updateAdaptersMatchList()
    }
}
