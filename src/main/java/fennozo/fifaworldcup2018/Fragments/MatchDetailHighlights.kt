/*
 * Shows a match's highlight incidents in a vertical RecyclerView and merges repeated highlight
 * feeds into it without duplicates. Callers push data through updateHighLights or clear it with
 * resetHighLights, and both need onViewCreated to have run, since they look up views and the
 * adapter made in setupView. highlightList keeps incidents oldest first, and highlightsIdList
 * records each id added. The adapter receives highlightList reversed, so the newest incident shows
 * at the top.
 */
package fennozo.fifaworldcup2018.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import fennozo.fifaworldcup2018.Customs.Adapters.AdapterMatchHighlightList
import fennozo.fifaworldcup2018.Customs.Helper.showToast
import fennozo.fifaworldcup2018.Customs.Utils.OnInteractWithList
import fennozo.fifaworldcup2018.R

import org.json.JSONArray
import org.json.JSONObject

/**
 * Bundle key where newInstance stores the title that onCreate reads back; being private it is
 * file-scoped, so it does not clash with the stats fragment's TITLE.
 */
private const val TITLE = "param1"

class MatchDetailHighlights : Fragment() {
    private var titleparam: String? = null
    private val highlightList = mutableListOf<JSONObject>()
    private val highlightsIdList = mutableListOf<Long>()
    var rvAdapter: AdapterMatchHighlightList? = null

    /**
     * Click handler given to the adapter that toasts the clicked item's data; no context means no
     * toast, and non-String or null data throws into the empty catch.
     */
    private val onInteractWithList = object : OnInteractWithList {
        override fun onClickOnItem(v: View, position: Int, data: Any?) {
            try {
                val context = context
                if (context != null) {
                    showToast(context, data as String)
                }
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String): MatchDetailHighlights {
            val fragment = MatchDetailHighlights()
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
        return inflater.inflate(R.layout.fragment_match_detail_highlights, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private fun setupView() {
        try {
            val rvMatchList = view!!.findViewById<RecyclerView>(R.id.rvHighlight)
            rvMatchList.layoutManager = LinearLayoutManager(rvMatchList.context, LinearLayoutManager.VERTICAL, false)
            rvMatchList.adapter = AdapterMatchHighlightList(highlightList, onInteractWithList)

            rvAdapter = rvMatchList.adapter as AdapterMatchHighlightList
        } catch (e: Exception) {
        }

    }

    /**
     * Empties both lists so later updates treat every id as new, then gives the adapter an empty
     * list, stops the refresh spinner and shows the no-highlights text.
     */
    fun resetHighLights() {
        try {
            highlightList.clear()
            highlightsIdList.clear()
            updateAdaptersMatchList()
            val refreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.srl)
            refreshLayout.isRefreshing = false
            val tvNoHighlights = view!!.findViewById<TextView>(R.id.tvNoHighlights)
            tvNoHighlights.visibility = View.VISIBLE
        } catch (e: Exception) {
        }

    }

    /**
     * Scratch list reused across updateHighLights calls and cleared first, so it holds only the
     * current batch.
     */
    private val newHighlights = mutableListOf<JSONObject>()
    fun updateHighLights(highlights: JSONArray) {
        try {
            val tvNoHighlights = view!!.findViewById<TextView>(R.id.tvNoHighlights)
            tvNoHighlights.visibility = View.GONE
            newHighlights.clear()
            // Expects the feed newest first, collecting unseen ids until it meets one already
            // listed and stopping there. Items without an id are skipped, and new ids of other
            // incident types are neither shown nor recorded. A missing incidentType throws, and
            // the catch ends the whole update.
            for (i in 0 until highlights.length()) {
                val eventType = highlights.getJSONObject(i).getString("incidentType")
                if (highlights.getJSONObject(i).has("id")) {
                    if (!highlightsIdList.contains(highlights.getJSONObject(i).getLong("id"))) {
                        if (eventType == "goal" || eventType == "card" || eventType == "substitution" || eventType == "penalty") {
                            newHighlights.add(highlights.getJSONObject(i))
                            highlightsIdList.add(highlights.getJSONObject(i).getLong("id"))
                        }
                    } else {
                        // stop at the first highlight that is already listed
                        break
                    }
                }
            }
            val refreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.srl)
            refreshLayout.isRefreshing = false

            if (!newHighlights.isEmpty()) {
                // Example: highlightList [A] and feed [C, B, A] give newHighlights [C, B], so
                // highlightList becomes [A, B, C] and the adapter shows [C, B, A].
                highlightList.addAll(newHighlights.asReversed())
                updateAdaptersMatchList()
            }
            // Needed because the text was hidden above even when this batch added nothing.
            if (highlightList.isEmpty()) {
                val tvNoHighlights = view!!.findViewById<TextView>(R.id.tvNoHighlights)
                tvNoHighlights.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }

    }

    private fun updateAdaptersMatchList() {
        rvAdapter?.setHighlightsList(highlightList.asReversed())
    }
}
