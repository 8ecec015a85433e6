/*
 * Shows a football match's details (venue, referee, kickoff time, fan votes and betting odds) from
 * JSON handed in by the host. The host calls resetMatchData with the start time when a match is
 * chosen, then calls updateMatchData with event JSON, possibly many times. updateMatchData fills
 * venue, referee and odds visibility only when the event id changes, and always hands off to
 * updateMatchVotesAndOdds. Odds rows live in type1OddsArray: the full-time row at index 0, then
 * rows that addMoreMatchOddsInLL inflates into llMoreOdds once per reset. updateMatchOdds fills
 * each row and colours its values through updateTextColor, using colours cached in onViewCreated.
 */
package fennozo.fifaworldcup2018.Fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import fennozo.fifaworldcup2018.Customs.Helper.convertToLocalTime
import fennozo.fifaworldcup2018.R

import org.json.JSONArray
import org.json.JSONObject

/**
 * Bundle key under which newInstance stores the title and onCreate reads it back.
 */
private const val TITLE = "titleKey"

/**
 * A simple [Fragment] subclass.
 * Use the [MatchDetailOverview.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class MatchDetailOverview : Fragment() {
    /**
     * Title read from the fragment arguments in onCreate; stays null when the fragment has no
     * arguments or no TITLE entry.
     */
    private var titleparam: String? = null
    /**
     * Maps an odds change code (-1, 0 or 1) to a resolved colour int; it stays empty until
     * onViewCreated runs with a context, and until then updateTextColor leaves text colours
     * unchanged.
     */
    private val oddsValueTextColors = LinkedHashMap<Int, Int>()
    /**
     * Event id last drawn by updateMatchData; it starts at 0, so the first event with a nonzero id
     * fills the venue fields. Example: ids 42 then 42 fill them once, and the second call only
     * refreshes votes and odds.
     */
    private var lastMatchDataId = 0L
    /**
     * Cleared by resetMatchData so that the first odds update fills the extra rows even while
     * llMoreOdds is hidden; after that they are refreshed only while visible.
     */
    private var firstTimeOddsSet = false
    // Index 0 is the full-time odds row, the rest are the inflated "more odds" rows
    private val type1OddsArray = ArrayList<View>()

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment MatchDetailOverview.
         */
        @JvmStatic
        fun newInstance(param1: String) =
                MatchDetailOverview().apply {
                    // Arguments set through a Bundle are restored by the framework when it
                    // recreates the fragment, which is why the title travels this way rather than
                    // through a constructor.
                    arguments = Bundle().apply {
                        putString(TITLE, param1)
                    }
                }
    }

    /**
     * The title comes from the TITLE argument written by newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, titleparam keeps its null default.
        arguments?.let {
            titleparam = it.getString(TITLE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_match_detail_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The colours are resolved only when a context is attached; requireContext inside the
        // block relies on that check.
        context?.let {
            oddsValueTextColors[-1] = ContextCompat.getColor(requireContext(), R.color.red3)
            oddsValueTextColors[0] = ContextCompat.getColor(requireContext(), R.color.yellow1)
            oddsValueTextColors[1] = ContextCompat.getColor(requireContext(), R.color.green1)
        }
        // Runs after super.onViewCreated, when the fragment's view is already set, so the view!!
        // calls inside succeed.
        setUPFullTimeOddsRow()
    }

    /**
     * Makes each of the three cards of the full-time row open the odds link, and gives the row
     * fixed green, purple and blue backgrounds. updateMatchVotesAndOdds updates index 0 with
     * changeTextColor false, so these backgrounds are not replaced by change colours later.
     */
    fun setUPFullTimeOddsRow(){
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<ConstraintLayout>(R.id.clLeftOdd).setOnClickListener {
            openBet1XLink()
        }
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<ConstraintLayout>(R.id.clMiddleOdd).setOnClickListener {
            openBet1XLink()
        }
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<ConstraintLayout>(R.id.clRightOdd).setOnClickListener {
            openBet1XLink()
        }
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<TextView>(R.id.tvOddValue1).setBackgroundResource(R.drawable.green1_round_border_bg)
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<TextView>(R.id.tvOddValue2).setBackgroundResource(R.drawable.purple1_round_border_bg)
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<TextView>(R.id.tvOddValue3).setBackgroundResource(R.drawable.blue1_round_border_bg)
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<TextView>(R.id.tvOddCard1Title).setBackgroundResource(R.drawable.green1_round_bg)
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<TextView>(R.id.tvOddCard2Title).setBackgroundResource(R.drawable.purple1_round_bg)
        view!!.findViewById<View>(R.id.clOddsFullTime).findViewById<TextView>(R.id.tvOddCard3Title).setBackgroundResource(R.drawable.blue1_round_bg)
    }

    /**
     * Hides the odds label, the full-time row and the whole more-odds block together;
     * showOddsSection below makes the same five views visible again.
     */
    private fun hideOddsSection(){
        view!!.findViewById<AppCompatTextView>(R.id.tvLabelOdds).visibility=View.GONE
        view!!.findViewById<View>(R.id.clOddsFullTime).visibility=View.GONE
        view!!.findViewById<AppCompatTextView>(R.id.tvLabelMoreOdds).visibility=View.GONE
        view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).visibility=View.GONE
        view!!.findViewById<LinearLayout>(R.id.llMoreOdds).visibility=View.GONE
    }

    private fun showOddsSection(){
        view!!.findViewById<AppCompatTextView>(R.id.tvLabelOdds).visibility=View.VISIBLE
        view!!.findViewById<View>(R.id.clOddsFullTime).visibility=View.VISIBLE
        view!!.findViewById<AppCompatTextView>(R.id.tvLabelMoreOdds).visibility=View.VISIBLE
        view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).visibility=View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.llMoreOdds).visibility=View.VISIBLE
    }

    /**
     * Returns the view to a clean state for a new match and must run before the first
     * updateMatchData of that match, because it seeds type1OddsArray and the llMoreOdds tag. Any
     * exception, including a null view, ends the reset silently at the point where it happened.
     */
    fun resetMatchData(startDate : Long){
        try {
            firstTimeOddsSet = false
            view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).setImageResource(R.drawable.ic_down)
            view!!.findViewById<LinearLayout>(R.id.llMoreOdds).visibility = View.GONE
            // The tag records whether the extra odds rows have been inflated yet
            view!!.findViewById<LinearLayout>(R.id.llMoreOdds).tag = "false"
            // Clearing and then adding the full-time row keeps index 0 as the full-time row;
            // addMoreMatchOddsInLL appends the extra rows after it.
            type1OddsArray.clear()
            type1OddsArray.add(view!!.findViewById<View>(R.id.clOddsFullTime))
            // Placeholders shown until updateMatchData finds a referee; events without one keep
            // them.
            view!!.findViewById<AppCompatTextView>(R.id.tvESCardReferee).text = "-"
            view!!.findViewById<AppCompatTextView>(R.id.tvESCardAvgYellowCard).text = "0.0"
            view!!.findViewById<AppCompatTextView>(R.id.tvESCardAvgRedCard).text = "0.0"
            view!!.findViewById<AppCompatTextView>(R.id.tvESCardStartTime).text = convertToLocalTime(startDate)
            // setOnClickListener replaces the previous listener, so repeated resets do not stack
            // toggles. Each tap flips llMoreOdds between shown and hidden and swaps the arrow icon
            // to match.
            view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).setOnClickListener {
                if (view!!.findViewById<LinearLayout>(R.id.llMoreOdds).visibility == View.GONE) {
                    view!!.findViewById<LinearLayout>(R.id.llMoreOdds).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).setImageResource(R.drawable.ic_up)
                }
                else{
                    view!!.findViewById<LinearLayout>(R.id.llMoreOdds).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).setImageResource(R.drawable.ic_down)
                }
            }
        }
        catch (e : Exception){}
    }

    /**
     * Refreshes the vote counts, percentages and bars, then the odds rows. It relies on
     * resetMatchData having run, so that type1OddsArray[0] exists and the llMoreOdds tag is set.
     */
    private fun updateMatchVotesAndOdds(eventData: JSONObject) {
        try {
            eventData.getJSONObject("vote").run {
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardVote1).text = this.getString("vote1")
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardVoteX).text = this.getString("voteX")
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardVote2).text = this.getString("vote2")
                // The percentages are shown as received from the JSON, with a "%" suffix.
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardVote1Percent).text = this.getString("vote1Percentage") + "%"
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardVoteXPercent).text = this.getString("voteXPercentage") + "%"
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardVote2Percent).text = this.getString("vote2Percentage") + "%"

                // Each bar gets zero width and a weight equal to its percentage, so the
                // LinearLayout splits its width in proportion. Example: 50, 30 and 20 give bars of
                // half, three tenths and one fifth of the width.
                val parm1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, this.getDouble("vote1Percentage").toFloat())
                val parm2 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, this.getDouble("voteXPercentage").toFloat())
                val parm3 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, this.getDouble("vote2Percentage").toFloat())

                view!!.findViewById<View>(R.id.ivTeam1VoteBar).layoutParams = parm1
                view!!.findViewById<View>(R.id.ivTeamXVoteBar).layoutParams = parm2
                view!!.findViewById<View>(R.id.ivTeam2VoteBar).layoutParams = parm3
            }
            // Odds are read only when hasOdds is present and true; otherwise the odds rows keep
            // their current values.
            if (eventData.getJSONObject("event").has("hasOdds") && eventData.getJSONObject("event").getBoolean("hasOdds")) {
                val odds = eventData.getJSONArray("odds")
                // A single entry means only the full-time odds exist, so the more-odds toggle is
                // hidden.
                if (odds.length()<2){
                    view!!.findViewById<AppCompatTextView>(R.id.tvLabelMoreOdds).visibility=View.GONE
                    view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).visibility=View.GONE
                }
                // The tag "false" means the extra rows have not been inflated since the last
                // reset.
                if (view!!.findViewById<LinearLayout>(R.id.llMoreOdds).tag == "false"){
                    addMoreMatchOddsInLL(odds)
                }
                // The extra rows are refreshed while visible, and once right after a reset so they
                // hold data before the user expands them.
                if (view!!.findViewById<LinearLayout>(R.id.llMoreOdds).visibility == View.VISIBLE || firstTimeOddsSet == false) {
                    firstTimeOddsSet = true
                    // Each type-1 entry takes the next row of type1OddsArray, as in
                    // addMoreMatchOddsInLL. Index 0 of both is the full-time entry, so both start at 1.
                    var row = 1
                    // With one entry the range 1..0 is empty and no extra row is touched.
                    for (i in 1..(odds.length() - 1)) {
                        if (odds.getJSONObject(i).getInt("type") == 1) {
                            // Example: entry types [x, 1, 2, 1] send entries 1 and 3 to rows 1 and
                            // 2, while the type-2 entry is skipped, as in addMoreMatchOddsInLL.
                            updateMatchOdds(type1OddsArray[row++], odds.getJSONObject(i))
                        }
                    }
                }
                // The full-time row is refreshed on every call, without change colours, so it
                // keeps the backgrounds set in setUPFullTimeOddsRow.
                updateMatchOdds(type1OddsArray[0], odds.getJSONObject(0),changeTextColor = false)
            }
        }
        catch (e:Exception){}
    }

    /**
     * Suppresses the lint warning about building displayed text by concatenation, as in the
     * location line below.
     */
    @SuppressLint("SetTextI18n")
    fun updateMatchData(eventData: JSONObject) {
        try {
            // Venue, referee and odds visibility change only with the match, so they are skipped
            // while the same event id keeps arriving.
            if (lastMatchDataId != eventData.getJSONObject("event").getLong("id")) {
                val venue = eventData.getJSONObject("event").getJSONObject("venue")
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardStadium).text = venue.getJSONObject("stadium").getString("name")
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardCapacity).text = venue.getJSONObject("stadium").getString("capacity")
                // Shown as "city, country".
                view!!.findViewById<AppCompatTextView>(R.id.tvESCardLocation).text = venue.getJSONObject("city").getString("name") + ", " + eventData.getJSONObject("event").getJSONObject("venue").getJSONObject("country").getString("name")
                // The referee object is optional; without it the placeholders from resetMatchData
                // stay.
                if (eventData.getJSONObject("event").has("referee")) {
                    eventData.getJSONObject("event").getJSONObject("referee").run {
                        view!!.findViewById<AppCompatTextView>(R.id.tvESCardReferee).text = this.getString("name")
                        view!!.findViewById<AppCompatTextView>(R.id.tvESCardAvgYellowCard).text = this.getString("yellowCardsPerGame")
                        view!!.findViewById<AppCompatTextView>(R.id.tvESCardAvgRedCard).text = this.getString("redCardsPerGame")
                    }
                }
                if (eventData.getJSONObject("event").has("hasOdds") && eventData.getJSONObject("event").getBoolean("hasOdds")) {
                    view!!.findViewById<View>(R.id.clOddsFullTime).visibility=View.VISIBLE
                    view!!.findViewById<AppCompatTextView>(R.id.tvLabelOdds).visibility = View.VISIBLE
                    // The more-odds toggle is shown only when at least one entry beyond the
                    // full-time odds exists.
                    if (eventData.getJSONArray("odds").length()<2){
                        view!!.findViewById<AppCompatTextView>(R.id.tvLabelMoreOdds).visibility=View.GONE
                        view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).visibility=View.GONE
                    }
                    else{
                        view!!.findViewById<AppCompatTextView>(R.id.tvLabelMoreOdds).visibility=View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.ivLabelMoreOdds).visibility=View.VISIBLE
                    }
                } else {
                    view!!.findViewById<AppCompatTextView>(R.id.tvLabelOdds).visibility = View.GONE
                    view!!.findViewById<View>(R.id.clOddsFullTime).visibility=View.GONE
                }

            }
            // Votes and odds are refreshed on every call, whether or not the event id changed.
            updateMatchVotesAndOdds(eventData)
            // The id is stored only after everything above succeeds; an exception skips this line,
            // so the next call with the same event fills the venue fields again.
            lastMatchDataId = eventData.getJSONObject("event").getLong("id")
        }
        catch (e: Exception) {}
    }

    /**
     * Fills one odds row from the first entry of the "regular" array. Two outcomes use the left
     * and right cards, three use all three, and any other count changes only the label.
     */
    private fun updateMatchOdds(oddsView : View, oddsData: JSONObject, changeTextColor : Boolean = true) {
        try {
            val odds = oddsData.getJSONArray("regular").getJSONObject(0).getJSONArray("odds")
            oddsView.findViewById<TextView>(R.id.tvOddTypeLabel).text = oddsData.getString("name")

            if (odds.length() == 2) {
                // With two outcomes the middle card is hidden and the second outcome goes to the
                // right card.
                oddsView.findViewById<ConstraintLayout>(R.id.clMiddleOdd).visibility = View.GONE
                oddsView.findViewById<TextView>(R.id.tvOddValue1).text = odds.getJSONObject(0).getString("decimalValue")
                oddsView.findViewById<TextView>(R.id.tvOddValue3).text = odds.getJSONObject(1).getString("decimalValue")
                oddsView.findViewById<TextView>(R.id.tvOddCard1Title).text = odds.getJSONObject(0).getString("choice")
                oddsView.findViewById<TextView>(R.id.tvOddCard3Title).text = odds.getJSONObject(1).getString("choice")
                if(changeTextColor){
                    updateTextColor(oddsView.findViewById(R.id.tvOddValue1),oddsView.findViewById(R.id.tvOddCard1Title),odds.getJSONObject(0).getInt("change"))
                    updateTextColor(oddsView.findViewById(R.id.tvOddValue3),oddsView.findViewById(R.id.tvOddCard3Title),odds.getJSONObject(1).getInt("change"))
                }
            } else if (odds.length() == 3) {
                // Made visible again because a row can be reused after an earlier two-outcome
                // update hid the middle card.
                oddsView.findViewById<ConstraintLayout>(R.id.clMiddleOdd).visibility = View.VISIBLE
                oddsView.findViewById<TextView>(R.id.tvOddValue1).text = odds.getJSONObject(0).getString("decimalValue")
                oddsView.findViewById<TextView>(R.id.tvOddValue2).text = odds.getJSONObject(1).getString("decimalValue")
                oddsView.findViewById<TextView>(R.id.tvOddValue3).text = odds.getJSONObject(2).getString("decimalValue")
                oddsView.findViewById<TextView>(R.id.tvOddCard1Title).text = odds.getJSONObject(0).getString("choice")
                oddsView.findViewById<TextView>(R.id.tvOddCard2Title).text = odds.getJSONObject(1).getString("choice")
                oddsView.findViewById<TextView>(R.id.tvOddCard3Title).text = odds.getJSONObject(2).getString("choice")
                if(changeTextColor){
                    updateTextColor(oddsView.findViewById(R.id.tvOddValue1),oddsView.findViewById(R.id.tvOddCard1Title),odds.getJSONObject(0).getInt("change"))
                    updateTextColor(oddsView.findViewById(R.id.tvOddValue2),oddsView.findViewById(R.id.tvOddCard2Title),odds.getJSONObject(1).getInt("change"))
                    updateTextColor(oddsView.findViewById(R.id.tvOddValue3),oddsView.findViewById(R.id.tvOddCard3Title),odds.getJSONObject(2).getInt("change"))
                }
            }
        }
        catch (e: Exception) {}
    }


    /**
     * Inflates one row into llMoreOdds for each type-1 entry after index 0 and appends it to
     * type1OddsArray in loop order. That order is the one updateMatchVotesAndOdds uses to match
     * entries to rows. removeAllViews first keeps rows from an earlier match out of the layout.
     */
    private fun addMoreMatchOddsInLL(odds: JSONArray) {
        try {
            view!!.findViewById<LinearLayout>(R.id.llMoreOdds).removeAllViews()
            for (i in 1..(odds.length() - 1)) {
                if (odds.getJSONObject(i).getInt("type") == 1){
                    val v = LayoutInflater.from(context).inflate(R.layout.view_match_odds_row, null, false)
                    type1OddsArray.add(v)
                    v.findViewById<ConstraintLayout>(R.id.clLeftOdd).setOnClickListener {
                        openBet1XLink()
                    }
                    v.findViewById<ConstraintLayout>(R.id.clMiddleOdd).setOnClickListener {
                        openBet1XLink()
                    }
                    v.findViewById<ConstraintLayout>(R.id.clRightOdd).setOnClickListener {
                        openBet1XLink()
                    }
                    view!!.findViewById<LinearLayout>(R.id.llMoreOdds).addView(v)
                }
                // Marks inflation as done so later updates do not add rows again; with a single
                // entry the loop body never runs and the tag stays "false".
                view!!.findViewById<LinearLayout>(R.id.llMoreOdds).tag = "true"
            }
        }
        catch(e:Exception){}
    }


    /**
     * Opens a fixed web address through an ACTION_VIEW intent, leaving the choice of app to the
     * system; every odds card calls it.
     */
    private fun openBet1XLink(){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://refpa.top/L?tag=YOUR_AFFILIATE_TAG&site=YOUR_SITE_ID&ad=YOUR_AD_ID")))
    }

    /**
     * Colours an odds value and its title by change code: -1 red, 0 yellow, 1 green. Any other
     * code changes neither the text colour nor the backgrounds, because both the map lookup and
     * the when branch miss.
     */
    private fun updateTextColor(tvOddValue :TextView, tvOddCardTitle :TextView,change: Int) {
        oddsValueTextColors[change]?.run {
            tvOddValue.setTextColor(this)
        }
        when (change) {
            -1 -> {
                tvOddValue.setBackgroundResource(R.drawable.red3_round_border_bg)
                tvOddCardTitle.setBackgroundResource(R.drawable.red3_round_bg)
            }
            0 -> {
                tvOddValue.setBackgroundResource(R.drawable.yellow1_round_border_bg)
                tvOddCardTitle.setBackgroundResource(R.drawable.yellow1_round_bg)
            }
            1 -> {
                tvOddValue.setBackgroundResource(R.drawable.green1_round_border_bg)
                tvOddCardTitle.setBackgroundResource(R.drawable.green1_round_bg)
            }
        }
    }

}
