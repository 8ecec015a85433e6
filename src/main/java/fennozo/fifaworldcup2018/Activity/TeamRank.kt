/*
 * Displays a list of team power rankings, showing a cached copy from the local database first and
 * fetching from the network when that copy is missing or stale. onCreate sets up the toolbar, ads,
 * database, request helper and pull-to-refresh, then starts the cache lookup. Every network fetch
 * ends in onDataFetchFromApi, which rebinds the list and stops the refresh spinner srl. A loaded
 * interstitial ad is shown on back navigation.
 */
package fennozo.fifaworldcup2018.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager

import fennozo.fifaworldcup2018.Customs.Adapters.AdapterListTeamRank
import fennozo.fifaworldcup2018.Customs.Database.DBManager
import fennozo.fifaworldcup2018.Customs.Database.Tables.ApiResponse
import fennozo.fifaworldcup2018.Customs.Helper.getSystemTime
import fennozo.fifaworldcup2018.Customs.Helper.isConnectedToInternet
import fennozo.fifaworldcup2018.Customs.Helper.showErrorMsg
import fennozo.fifaworldcup2018.Customs.Helper.showToast
import fennozo.fifaworldcup2018.Customs.Helper.VolleyRequests
import fennozo.fifaworldcup2018.Customs.Utils.AddTaskListener
import fennozo.fifaworldcup2018.Customs.Utils.Constant
import fennozo.fifaworldcup2018.Customs.Utils.VolleyCallbacks
import fennozo.fifaworldcup2018.R

import com.android.volley.VolleyError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.activity_team_rank.*

import org.json.JSONObject

class TeamRank : AppCompatActivity() {

    private lateinit var volleyRequests: VolleyRequests
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * The call order matters: initVar and setupView must run before fetchRankDataFromDb uses the
     * database, the request helper and srl, and initAds must run before onBackPressed reads
     * mInterstitialAd.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_rank)
        setupToolbar()
        initAds()
        initVar()
        setupView()
        fetchRankDataFromDb()
    }

    private fun initVar() {
        DBManager.initDB(applicationContext)
        volleyRequests = VolleyRequests(applicationContext)
    }

    private fun setupView() {
        // Pull-to-refresh always goes to the network and skips the cached copy.
        srl.setOnRefreshListener { volleyGetRequest(Constant.SOFA_POWER_RANK_URL, onDataFetchFromApi) }
        rvTeamRank.layoutManager = LinearLayoutManager(rvTeamRank.context, LinearLayoutManager.VERTICAL, false)
    }

    private fun fetchRankDataFromDb() {
        // The spinner starts here and is cleared later, either after the cached data is bound or
        // by onDataFetchFromApi after a network attempt.
        srl.isRefreshing = true
        val url = Constant.SOFA_POWER_RANK_URL
        DBManager.fetchApiResponseFromDb(url,
                object : AddTaskListener {
                    override fun onTaskComplete(data: Any?, extra: Any?) {
                        // Only the first stored response for this URL is used. A null or empty
                        // result falls through to a network fetch.
                        val responseList = data as List<ApiResponse>?
                        if (responseList != null && responseList.isNotEmpty()) {
                            try {
                                bindDataWithUi(responseList[0].response)
                                // Cached response is stale, refresh it from the API
                                if (responseList[0].time < getSystemTime() - 1800)
                                    volleyGetRequest(url, onDataFetchFromApi)
                            } catch (_: Exception) {
                            }

                            // The spinner stops once cached data is shown, even if a fetch started
                            // above is still running and will rebind the list.
                            srl.isRefreshing = false
                        } else
                            volleyGetRequest(url, onDataFetchFromApi)
                    }

                })
    }

    /**
     * saveInDb is passed to getRequest unchanged. Every path ends in a taskListener call, with
     * null on error or when offline, so the listener always gets the chance to clear the spinner.
     */
    private fun volleyGetRequest(url: String, taskListener: AddTaskListener, saveInDb: Boolean = true) {
        if (isConnectedToInternet(this)) {
            volleyRequests.getRequest(url, object : VolleyCallbacks {
                override fun onSuccess(result: String) {
                    taskListener.onTaskComplete(result)
                }

                override fun onError(error: VolleyError) {
                    showErrorMsg(this@TeamRank, error)
                    taskListener.onTaskComplete(null)
                }
            }, saveInDb)
        } else {
            taskListener.onTaskComplete(null)
            showToast(this, "Please Connect to the internet")
            srl.isRefreshing = false
        }
    }

    /**
     * Completion callback shared by every network fetch: a non-null body replaces the list, and
     * the spinner is cleared whether or not data arrived.
     */
    private val onDataFetchFromApi = object : AddTaskListener {
        override fun onTaskComplete(data: Any?, extra: Any?) {
            if (data != null) {
                bindDataWithUi(data as String)
            }
            srl.isRefreshing = false
        }
    }

    /**
     * The response must be a JSON object holding a powerRankings array. Each call installs a new
     * adapter, and a parse error leaves the current list as it was.
     */
    private fun bindDataWithUi(response: String) {
        try {
            rvTeamRank.adapter = AdapterListTeamRank(JSONObject(response).getJSONArray("powerRankings"))
        } catch (_: Exception) {
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.title = ""
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_red2_24dp)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.title = ""
        toolbar.subtitle = ""
    }

    private fun initAds() {
        MobileAds.initialize(this, getString(R.string.adAppId))
        val adRequest = AdRequest.Builder().addTestDevice(getString(R.string.testDevice)).build()
        adView.loadAd(adRequest)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitialAdUnitId)
        mInterstitialAd.loadAd(AdRequest.Builder().addTestDevice(getString(R.string.testDevice)).build())
    }

    /**
     * Sends the toolbar arrow through onBackPressed so it gets the same ad handling.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * A loaded interstitial is shown instead of leaving the screen; otherwise normal back
     * navigation runs.
     */
    override fun onBackPressed() {
        if (mInterstitialAd.isLoaded)
            mInterstitialAd.show()
        else
            super.onBackPressed()
    }
}
