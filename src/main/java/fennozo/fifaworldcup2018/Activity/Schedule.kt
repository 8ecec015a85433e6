/*
 * Shows the week's match schedule in a list and, when a match is tapped, a detail card that opens
 * with a circular reveal and has four pager pages: overview, highlights, stats and table. At start
 * the schedule is drawn first from the database-cached response and then refreshed from the
 * network. Both pass through filterMatchedFromResponse into a map keyed by timestamp, which is
 * sorted before it is handed to the list adapter. A tap records the tapped row as the reveal
 * anchor and fills the card from the match's cached JSON. It then fetches the event endpoint;
 * every response reposts a runnable 15 seconds later, which fetches again only while the card is
 * visible, so polling ends once the card is hidden. Interstitial ads show when the card closes or
 * now and then on a poll tick, held back by the time of the last opening.
 */
package fennozo.fifaworldcup2018.Activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import fennozo.fifaworldcup2018.Customs.Adapters.AdapterListSchedule
import fennozo.fifaworldcup2018.Customs.Adapters.PagerAdapter
import fennozo.fifaworldcup2018.Customs.Database.DBManager
import fennozo.fifaworldcup2018.Customs.Database.Tables.ApiResponse
import fennozo.fifaworldcup2018.Customs.Helper.getCurrentTime
import fennozo.fifaworldcup2018.Customs.Helper.getTeamImageKey
import fennozo.fifaworldcup2018.Customs.Helper.isConnectedToInternet
import fennozo.fifaworldcup2018.Customs.Helper.random
import fennozo.fifaworldcup2018.Customs.Helper.showErrorMsg
import fennozo.fifaworldcup2018.Customs.Helper.showToast
import fennozo.fifaworldcup2018.Customs.Helper.VolleyRequests
import fennozo.fifaworldcup2018.Customs.Models.Matches
import fennozo.fifaworldcup2018.Customs.Utils.AddTaskListener
import fennozo.fifaworldcup2018.Customs.Utils.Constant
import fennozo.fifaworldcup2018.Customs.Utils.sofaTeamImages
import fennozo.fifaworldcup2018.Customs.Utils.OnInteractWithList
import fennozo.fifaworldcup2018.Customs.Utils.VolleyCallbacks
import fennozo.fifaworldcup2018.Fragments.MatchDetailHighlights
import fennozo.fifaworldcup2018.Fragments.MatchDetailOverview
import fennozo.fifaworldcup2018.Fragments.MatchDetailStats
import fennozo.fifaworldcup2018.Fragments.MatchDetailTable
import fennozo.fifaworldcup2018.R

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.github.rahatarmanahmed.cpv.CircularProgressView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import org.json.JSONObject

import kotlin.math.roundToInt

class Schedule : AppCompatActivity() {

    /**
     * Set in initVar from the RecyclerView's own adapter, so calls to setMatchList reach the list
     * the user sees.
     */
    private var scheduleAdapter: AdapterListSchedule? = null
    /**
     * Root of the expandable detail card; its visibility both drives onBackPressed and decides
     * whether a poll tick fetches again.
     */
    private lateinit var matchDetailCardView: View
    /**
     * Id of the match shown in the card, joined into the event URL on every poll.
     */
    private var selectedMatchId = 0
    /**
     * Keyed by match start timestamp so that toSortedMap gives chronological order; a clash is
     * moved on by one, so matches at 1000 and 1000 are stored under 1000 and 1001.
     */
    private val matchesList = mutableMapOf<Long, Matches>()
    /**
     * Row view the reveal animation is centred on; it is set only by a list tap, before showDialog
     * runs.
     */
    private lateinit var revealAnchorView: View
    private lateinit var volleyRequests: VolleyRequests
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private lateinit var fragmentMatchDetailOverview: MatchDetailOverview
    private lateinit var fragmentMatchDetailHighlights: MatchDetailHighlights
    private lateinit var fragmentMatchDetailStats: MatchDetailStats
    private lateinit var fragmentMatchDetailTable: MatchDetailTable
    /**
     * True until the first non-empty bind, so the auto-scroll to the latest scored match happens
     * once and not after every refresh.
     */
    private var appJustStart = true
    private var colorWhite = Color.parseColor("#ffffff")
    private var colorPrimary = Color.parseColor("#e91b45")
    private var doubleBackToExitPressedOnce = false
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * getCurrentTime() value taken when an interstitial opens, compared in showFullScreenAd to
     * space ads out.
     */
    private var lastAdShowOn = 0L
    private lateinit var res: Resources

    /**
     * List click callback: a Matches item sets the reveal anchor, fills the card and then reveals
     * it; other data types are ignored.
     */
    private val onInteractWithList = object : OnInteractWithList {
        override fun onClickOnItem(view: View, position: Int, data: Any?) {
            if (data is Matches) {
                revealAnchorView = view
                setUpCardData(data)
                showDialog()
            }
        }
    }

    /**
     * The order is fixed: initVar sets up the card view, adapter and request helper, which
     * nextStep uses to build the card pager and load the schedule.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setUpToolbar()
        setUpNavBar()
        initAds()
        initVar()
        nextStep()
    }

    /**
     * Loads the banner ad and the first interstitial; the listener keeps lastAdShowOn current and
     * queues a new interstitial after each one closes, so isLoaded can become true again.
     */
    private fun initAds() {
        MobileAds.initialize(this, getString(R.string.adAppId))
        val adRequest = AdRequest.Builder()
                .addTestDevice(getString(R.string.testDevice))
                .build()
        val  mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitialAdUnitId)
        mInterstitialAd.loadAd(AdRequest.Builder().addTestDevice(getString(R.string.testDevice)).build())
        mInterstitialAd.adListener = (object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            override fun onAdOpened() {
                // Stamped when the ad opens, so the 20-unit gap in showFullScreenAd is measured
                // from the last display.
                lastAdShowOn = getCurrentTime()
                // Code to be executed when the ad is displayed.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                // A shown interstitial is used up, so a new load is started here for the next
                // showFullScreenAd.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                // Code to be executed when when the interstitial ad is closed.
            }
        })
    }
    /**
     * Card fragments and the timer must exist before any schedule item can be tapped, hence
     * initMatchDetailCard comes before the fetch.
     */
    private fun nextStep() {
        initMatchDetailCard()
        fetchMatchDataFromDb()
    }

    /**
     * Opens the database before any cache read, and attaches an adapter to the list built over the
     * still-empty map; rows appear only once bindScheduleList calls setMatchList.
     */
    private fun initVar() {
        res = resources
        DBManager.initDB(applicationContext)
        volleyRequests = VolleyRequests(applicationContext)
        matchDetailCardView = findViewById<View>(R.id.clExpendableScheduleView)
        findViewById<RecyclerView>(R.id.rvSchedules).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = AdapterListSchedule(matchesList.values.toList(), onInteractWithList)
        }
        scheduleAdapter = findViewById<RecyclerView>(R.id.rvSchedules).adapter as AdapterListSchedule
    }

    /**
     * Clears the toolbar title and subtitle so only the layout's own toolbar content shows.
     */
    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<Toolbar>(R.id.toolbar).subtitle = ""
    }

    /**
     * Links the drawer toggle to the toolbar and wires each drawer entry to start its screen and
     * close the drawer.
     */
    private fun setUpNavBar() {
        val toggle = ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<LinearLayout>(R.id.llNavStandings).setOnClickListener {
            startActivity(Intent(applicationContext, Standings::class.java))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        findViewById<LinearLayout>(R.id.llNavTeamRank).setOnClickListener {
            startActivity(Intent(applicationContext, TeamRank::class.java))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        findViewById<LinearLayout>(R.id.llNavAboutUs).setOnClickListener {
            startActivity(Intent(applicationContext, AboutUs::class.java))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
        findViewById<LinearLayout>(R.id.llNavRate).setOnClickListener {
            // The market: scheme opens this app's own store page through packageName.
            val uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            startActivity(goToMarket)
        }
        findViewById<LinearLayout>(R.id.llNavMoreApps).setOnClickListener {
            val playStoreIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
            )
            startActivity(playStoreIntent)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Resets every card page and shows the spinner before any network data comes in, so the
     * previous match's content is never left on screen.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpCardData(match: Matches) {
        fragmentMatchDetailOverview.resetMatchData(match.matchTime)
        fragmentMatchDetailStats.resetStats()
        fragmentMatchDetailTable.resetMatchData()
        matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardCurrentScore).setTextColor(colorWhite)
        matchDetailCardView.findViewById<TextView>(R.id.tvTimer).visibility = View.GONE
        fragmentMatchDetailHighlights.resetHighLights()
        matchDetailCardView.findViewById<CircularProgressView>(R.id.progress_view).visibility = View.VISIBLE
        matchDetailCardView.findViewById<CircularProgressView>(R.id.progress_view).startAnimation()

        matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvESCardGroup).text = match.groupName

        // The image map is looked up with !!, so both teams' image keys must be in sofaTeamImages
        // or this throws.
        Glide.with(matchDetailCardView.findViewById<ImageView>(R.id.ivESCardTeam1))
                .load(sofaTeamImages[getTeamImageKey(match.homeTeamId)]!!)
                .into(matchDetailCardView.findViewById(R.id.ivESCardTeam1))
        Glide.with(matchDetailCardView.findViewById<ImageView>(R.id.ivESCardTeam2))
                .load(sofaTeamImages[getTeamImageKey(match.awayTeamId)]!!)
                .into(matchDetailCardView.findViewById(R.id.ivESCardTeam2))

        try {
            // An absent or empty homeScore object means the match has not started, so zeros are
            // shown; otherwise homeScore.current "2" and awayScore.current "1" give "2 - 1", and
            // period1 values "1" and "0" give "(1 - 0)".
            if (match.matchDataJSON.optJSONObject("homeScore") != null && match.matchDataJSON.optJSONObject("homeScore").length() != 0) {
                matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardCurrentScore).text = match.matchDataJSON.getJSONObject("homeScore").getString("current") + " - " + match.matchDataJSON.getJSONObject("awayScore").getString("current")
                if (match.isLive) {
                    matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardCurrentScore).setTextColor(colorPrimary)
                }

                if (match.matchDataJSON.getJSONObject("homeScore").has("period1")) {
                    matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardPeriodScore).text = "(" + match.matchDataJSON.getJSONObject("homeScore").getString("period1") + " - " + match.matchDataJSON.getJSONObject("awayScore").getString("period1") + ")"
                } else {
                    matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardPeriodScore).text = "(0 - 0)"
                }
            } else {
                matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardCurrentScore).text = "0 - 0"
                matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardPeriodScore).text = "(0 - 0)"
            }
        } catch (e: Exception) {
        }

        matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvESCardTitle).text = "${match.homeTeamName} - ${match.awayTeamName}"

        // Stored before the fetch because getMatchDataForMatchCard builds its URL from this field.
        selectedMatchId = match.matchId

        getMatchDataForMatchCard()
    }

    /**
     * Makes the handler and the poll runnable once; getMatchDataForMatchCard posts it after each
     * response, and since a tick fetches again only while the card is visible, hiding the card
     * ends the loop after at most one more tick.
     */
    private fun setUpTimer() {
        handler = Handler()
        runnable = Runnable {
            if (matchDetailCardView.visibility == View.VISIBLE) {
                getMatchDataForMatchCard()
            }

            // A tick shows an interstitial only when random over 0..7 gives 0, and
            // showFullScreenAd still applies its own load and time checks.
            if ((0..7).random() == 0) {
                showFullScreenAd()
            }
        }
    }

    /**
     * Fetches the selected event without caching it, and pushes the result into the overview,
     * stats, table and highlights pages and the card's score, colour and timer.
     */
    private fun getMatchDataForMatchCard() {
        volleyGetRequest(Constant.SOFA_EVENT_URL + selectedMatchId + Constant.SOFA_EVENT_URL_END, object : AddTaskListener {
            override fun onTaskComplete(result: Any?, extra: Any?) {
                try {
                    // On a failed or offline request the result is null, so this cast throws into
                    // the empty catch; the spinner is still hidden and the next poll is still
                    // posted below.
                    val resultObj = JSONObject(result as String)
                    fragmentMatchDetailOverview.updateMatchData(resultObj)
                    if (resultObj.getJSONObject("event").getBoolean("hasStatistics")) {
                        fragmentMatchDetailStats.updateStatsData(resultObj.getJSONObject("statistics"))
                    }
                    // Standings need a second request using the event's tournament and season ids;
                    // without them the table page shows as empty.
                    if (resultObj.has("standingsAvailable") && resultObj.getBoolean("standingsAvailable")) {
                        getMatchCardTableData(resultObj.getJSONObject("event").getJSONObject("tournament").getInt("id"), resultObj.getJSONObject("event").getJSONObject("season").getInt("id"))
                    } else {
                        fragmentMatchDetailTable.showEmptyTable()
                    }
                    if (resultObj.getJSONObject("event").getJSONObject("homeScore").has("current")) {
                        matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardCurrentScore).text = resultObj.getJSONObject("event").getJSONObject("homeScore").getString("current") + " - " + resultObj.getJSONObject("event").getJSONObject("awayScore").getString("current")

                        if (resultObj.getJSONObject("event").getJSONObject("homeScore").has("period1")) {
                            matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardPeriodScore).text = "(" + resultObj.getJSONObject("event").getJSONObject("homeScore").getString("period1") + " - " + resultObj.getJSONObject("event").getJSONObject("awayScore").getString("period1") + ")"
                        }
                    }
                    // A live match gets the highlight colour and, when liveForm is non-empty, the
                    // minute of its last entry, e.g. "67" shown as "67'"; any other status brings
                    // back white and hides the timer.
                    if (resultObj.getJSONObject("event").getJSONObject("status").getString("type") == "inprogress") {
                        matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardCurrentScore).setTextColor(colorPrimary)
                        if (resultObj.has("liveForm") && resultObj.optJSONArray("liveForm") != null && resultObj.optJSONArray("liveForm").length() > 0) {
                            matchDetailCardView.findViewById<TextView>(R.id.tvTimer).text = resultObj.getJSONArray("liveForm").getJSONObject(resultObj.getJSONArray("liveForm").length() - 1).getString("minute") + "'"
                            matchDetailCardView.findViewById<TextView>(R.id.tvTimer).visibility = View.VISIBLE
                        }
                    } else {
                        matchDetailCardView.findViewById<AppCompatTextView>(R.id.tvEsCardCurrentScore).setTextColor(colorWhite)
                        matchDetailCardView.findViewById<TextView>(R.id.tvTimer).visibility = View.GONE
                    }

                    if (resultObj.optJSONArray("incidents") != null && resultObj.getJSONArray("incidents").length() != 0) {
                        fragmentMatchDetailHighlights.updateHighLights(resultObj.getJSONArray("incidents"))
                    }

                } catch (e: Exception) {
                }

                // The spinner is stopped only on the first response after a tap; later polls find
                // it already gone.
                if (matchDetailCardView.findViewById<CircularProgressView>(R.id.progress_view).visibility != View.GONE) {
                    matchDetailCardView.findViewById<CircularProgressView>(R.id.progress_view).visibility = View.GONE
                    matchDetailCardView.findViewById<CircularProgressView>(R.id.progress_view).stopAnimation()
                }
                // Reposting after each reply, not on a fixed rate, means a slow response delays
                // the next poll and no two fetches from this loop overlap. A poll still pending
                // from an earlier card is dropped first, so reopening the card keeps one loop, and
                // a reply that comes after onDestroy posts nothing.
                handler.removeCallbacks(runnable)
                if (!isDestroyed) handler.postDelayed(runnable, 15000)
            }

        }, false)

    }

    /**
     * Loads the standings table for one tournament and season without caching, and passes the
     * parsed object to the table page; errors leave the table as it was.
     */
    private fun getMatchCardTableData(tournamentId: Int, seasonId: Int) {
        volleyGetRequest(Constant.SOFA_STANDING_TABLE_URL + tournamentId + "/" + seasonId + Constant.SOFA_STANDING_TABLE_URL_END, object : AddTaskListener {
            override fun onTaskComplete(result: Any?, extra: Any?) {
                try {
                    val resultObj = JSONObject(result as String)
                    fragmentMatchDetailTable.updateMatchData(resultObj)
                } catch (e: Exception) {
                }
            }

        }, false)
    }

    /**
     * Rebuilds matchesList from a schedule response laid out as
     * weekMatches.tournaments[].events[], making one Matches per event with the tournament name,
     * e.g. "World Cup, Group A" becomes "Group A".
     */
    private fun filterMatchedFromResponse(response: String) {
        try {
            // Cleared first, so the map holds only this response's matches; if parsing throws
            // partway, the events parsed before the error stay.
            matchesList.clear()
            val responseObj = JSONObject(response)
            val tournamentArray = responseObj.getJSONObject("weekMatches").getJSONArray("tournaments")
            for (start in 0 until tournamentArray.length()) {
                val tournament = tournamentArray.getJSONObject(start)
                val tournamentName = tournament.getJSONObject("tournament").getString("name").replace("World Cup, ", "")
                val eventArray = tournament.getJSONArray("events")
                for (i in 0 until eventArray.length()) {
                    val match = eventArray.getJSONObject(i)
                    var matchTime = match.getLong("startTimestamp")
                    val matchId = match.getInt("id")
                    val homeTeamId = match.getJSONObject("homeTeam").getInt("id")
                    val homeTeamName = match.getJSONObject("homeTeam").getString("name")
                    val awayTeamId = match.getJSONObject("awayTeam").getInt("id")
                    val awayTeamName = match.getJSONObject("awayTeam").getString("name")
                    // Only status type "inprogress" counts as live; the whole event JSON is kept
                    // on the model for the card's score fields.
                    val isLive = match.getJSONObject("status").getString("type") == "inprogress"

                    // The model keeps the original startTimestamp, while the map key is moved on
                    // by one until it is free just below.
                    val matchModel = Matches(matchId, homeTeamId, homeTeamName, awayTeamId, awayTeamName, tournamentName, matchTime, isLive, match)

                    while (matchesList.containsKey(matchTime)) {
                        matchTime += 1
                    }
                    matchesList[matchTime] = matchModel
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Shows the cached schedule at once when the database has one, then refreshes it from the
     * network; with no cache the network is the only source, and a null network result leaves
     * whatever was already shown.
     */
    private fun fetchMatchDataFromDb() {
        val onDataFetchFromApi = object : AddTaskListener {
            override fun onTaskComplete(result: Any?, extra: Any?) {
                if (result != null) {
                    filterMatchedFromResponse(result as String)
                    bindDataWithUi()
                }
            }

        }
        // The cache is looked up by the same URL the network request uses, so the fresh response
        // replaces this entry when saveInDb is left true.
        DBManager.fetchApiResponseFromDb(Constant.SOFA_SCHEDULE_DATE_URL, object : AddTaskListener {
            override fun onTaskComplete(result: Any?, extra: Any?) {
                if (result != null && (result as List<*>).isNotEmpty()) {
                    try {
                        filterMatchedFromResponse((result[0] as ApiResponse).response)
                        bindDataWithUi()
                        volleyGetRequest(Constant.SOFA_SCHEDULE_DATE_URL, onDataFetchFromApi)
                    } catch (ex: Exception) {
                        Log.v("error", ex.message)
                    }

                } else {
                    volleyGetRequest(Constant.SOFA_SCHEDULE_DATE_URL, onDataFetchFromApi)
                }

            }

        })
    }

    /**
     * Every outcome calls the listener: the body on success, or null after an error message or an
     * offline toast; saveInDb defaults to true, and only the schedule request keeps it.
     */
    private fun volleyGetRequest(url: String, listener: AddTaskListener, saveInDb: Boolean = true) {
        if (isConnectedToInternet(this)) {
            volleyRequests.getRequest(url, object : VolleyCallbacks {
                override fun onSuccess(result: String) {
                    listener.onTaskComplete(result)
                }

                override fun onError(error: VolleyError) {
                    showErrorMsg(this@Schedule, error)
                    listener.onTaskComplete(null)
                }

            }, saveInDb)
        } else {
            listener.onTaskComplete(null)
            showToast(this, "Please Connect to the internet")
        }
    }


    /**
     * An empty map, from a failed parse or an empty week, leaves the current list as it is instead
     * of blanking it.
     */
    private fun bindDataWithUi() {
        if (matchesList.isNotEmpty()) {
            bindScheduleList()
        }
    }

    private fun bindScheduleList() {
        // Sorting by key orders matches by start time, so row index matches chronological
        // position.
        val sortedMatchList = matchesList.toSortedMap().values.toList()
        scheduleAdapter?.setMatchList(sortedMatchList)
        if (appJustStart) {
            scrollToTheLiveMatch(sortedMatchList)
        }
        appJustStart = false
    }

    /**
     * Every match whose cached homeScore has "current" moves the list, so the last one, the latest
     * match that has started, ends up in view.
     */
    private fun scrollToTheLiveMatch(sortedMatchList: List<Matches>) {
        try {
            // Adapter positions are one past the list index because of the logo row.
            sortedMatchList.forEachIndexed { index, matches ->
                if (matches.matchDataJSON.optJSONObject("homeScore") != null && matches.matchDataJSON.optJSONObject("homeScore").has("current")) {
                    findViewById<RecyclerView>(R.id.rvSchedules).layoutManager.scrollToPosition(index + 1)
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Opens the database again when the activity comes back from stopped, pairing with
     * activityDestroy in onDestroy.
     */
    override fun onRestart() {
        super.onRestart()
        DBManager.initDB(applicationContext)
    }

    override fun onDestroy() {
        handler.removeCallbacks(runnable)
        DBManager.activityDestroy()
        super.onDestroy()
    }

    /**
     * Builds the card pager, the close button and the bottom navigation, then the poll timer,
     * which must exist before the first card fetch posts to handler.
     */
    private fun initMatchDetailCard() {
        initMatchDetailCardViewPager()
        matchDetailCardView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onBackPressed()
        }
        // Bottom navigation items map to pager pages 0 to 3; returning false leaves the checked
        // state to onPageSelected, so swipes and taps highlight the same item.
        matchDetailCardView.findViewById<BottomNavigationView>(R.id.bnESCard).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.nav_overview -> {
                        matchDetailCardView.findViewById<ViewPager>(R.id.vpESCard).currentItem = 0
                    }
                    R.id.nav_highlights -> {
                        matchDetailCardView.findViewById<ViewPager>(R.id.vpESCard).currentItem = 1
                    }
                    R.id.nav_stats -> {
                        matchDetailCardView.findViewById<ViewPager>(R.id.vpESCard).currentItem = 2
                    }
                    R.id.nav_table -> {
                        matchDetailCardView.findViewById<ViewPager>(R.id.vpESCard).currentItem = 3
                    }
                }
                return false
            }

        })
        setUpTimer()
    }

    /**
     * Opens the card with the reveal centred on the row that was tapped.
     */
    private fun showDialog() {
        revealShow(matchDetailCardView, true)
    }

    /**
     * Back closes the drawer first, then the card, and only then needs a second press within 2000
     * ms to leave the screen.
     */
    override fun onBackPressed() {
        when {
            findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START) -> findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            matchDetailCardView.visibility == View.VISIBLE -> {
                revealShow(matchDetailCardView, false)
                // Sets the card back to the overview page and its nav item, so the next opening
                // starts there.
                matchDetailCardView.findViewById<ViewPager>(R.id.vpESCard).currentItem = 0
                matchDetailCardView.findViewById<BottomNavigationView>(R.id.bnESCard).menu.getItem(0).isChecked = true
                showFullScreenAd()
            }
            else -> {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    return
                }

                this.doubleBackToExitPressedOnce = true
                showToast(this, "Please click BACK again to exit.")

                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }
        }
    }

    /**
     * Shows the interstitial only if one has loaded and more than 20 units of getCurrentTime have
     * passed since the last one opened.
     */
    private fun showFullScreenAd() {
        if (mInterstitialAd.isLoaded && getCurrentTime() - lastAdShowOn > 20) {
            mInterstitialAd.show()
        }
    }

    /**
     * The card reveal: true grows a circle from the anchor to cover the card, false shrinks it and
     * sets INVISIBLE when it ends, keeping the view laid out for the next reveal.
     */
    private fun revealShow(dialogView: View, show: Boolean) {

        val w = dialogView.width
        val h = dialogView.height

        // The radius is the card's diagonal, so a 1080 by 1920 card uses about 2202 and the circle
        // covers every corner from any centre.
        val endRadius = Math.hypot(w.toDouble(), h.toDouble()).toInt()

        // The centre is the anchor's horizontal middle and a point 56 below its bottom edge; for x
        // 0, width 720, y 200 and height 150 that gives (360, 406).
        val cx = (revealAnchorView.x + (revealAnchorView.width / 2)).roundToInt()
        val cy = revealAnchorView.y.roundToInt() + revealAnchorView.height + 56

        if (show) {
            val revealAnimator = ViewAnimationUtils.createCircularReveal(dialogView, cx, cy, 0f, endRadius.toFloat())
            // Made visible before start so the animation can draw; on close, visibility changes
            // only when the shrink ends.
            dialogView.visibility = View.VISIBLE
            revealAnimator.duration = 700
            revealAnimator.start()

        } else {
            val anim = ViewAnimationUtils.createCircularReveal(dialogView, cx, cy, endRadius.toFloat(), 0f)
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    dialogView.visibility = View.INVISIBLE
                }
            })
            anim.duration = 700
            anim.start()
        }
    }

    /**
     * Pages are added in the order overview, highlights, stats, table, matching the 0 to 3 indexes
     * used by the bottom navigation and onPageSelected.
     */
    private fun initMatchDetailCardViewPager() {
        val adapter = PagerAdapter(
                supportFragmentManager
        )

        fragmentMatchDetailOverview = MatchDetailOverview.newInstance("Match Overview")
        adapter.addFragment(fragmentMatchDetailOverview, "Match Overview")
        fragmentMatchDetailHighlights = MatchDetailHighlights.newInstance("Match Highlights")
        adapter.addFragment(fragmentMatchDetailHighlights, "Match Highlights")
        fragmentMatchDetailStats = MatchDetailStats.newInstance("Match Overview")
        adapter.addFragment(fragmentMatchDetailStats, "Match Overview")
        fragmentMatchDetailTable = MatchDetailTable.newInstance("Match Table")
        adapter.addFragment(fragmentMatchDetailTable, "Match Table")
        matchDetailCardView.findViewById<ViewPager>(R.id.vpESCard).adapter = adapter
        // A limit of 4 keeps all four pages around, so resets and updates reach pages the user is
        // not looking at.
        matchDetailCardView.findViewById<ViewPager>(R.id.vpESCard).offscreenPageLimit = 4
        matchDetailCardView.findViewById<ViewPager>(R.id.vpESCard).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Checks the nav item at the page index, keeping the bottom bar in step with
                // swipes.
                matchDetailCardView.findViewById<BottomNavigationView>(R.id.bnESCard).menu.getItem(position).isChecked = true
            }
        })

    }
}
