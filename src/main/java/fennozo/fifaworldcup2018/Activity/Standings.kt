/*
 * Shows tournament standings in a list. It reads a cached API response from the local database
 * first and falls back to a network fetch when the cache is empty or stale, or when the user
 * swipes to refresh. Both paths end in bindDataWithUi, which parses the JSON array into the list's
 * adapter. The swipe spinner is switched on before loading, and every branch switches it off. Ads
 * load at start, and a loaded interstitial is shown in place of leaving the screen on back.
 */
package fennozo.fifaworldcup2018.Activity

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout

import fennozo.fifaworldcup2018.Customs.Adapters.AdapterStandingsTables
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

import kotlinx.android.synthetic.main.activity_standings.*

import org.json.JSONArray

class Standings : AppCompatActivity() {

    /**
     * Assigned in initVar, which onCreate runs before fetchStandingsDataFromDb and before a swipe
     * can reach volleyGetRequest.
     */
    private lateinit var volleyRequests: VolleyRequests
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * onDataFetchFromApi is an [AddTaskListener] that receives the API response.
     * It is used when the cached data is missing or stale, and when the user
     * refreshes the Activity by swiping down from the top.
     */
    val onDataFetchFromApi = object : AddTaskListener {
        override fun onTaskComplete(data: Any?, extra: Any?) {
            // A null result means the request failed or there was no connection. The list then
            // keeps what it already showed, but the spinner is still cleared.
            if (data != null) bindDataWithUi(data as String)
            srl.isRefreshing = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_standings)

        setupToolbar()
        initAds()
        initVar()
        setupView()
        fetchStandingsDataFromDb()
    }

    private fun initAds() {

        MobileAds.initialize(this, getString(R.string.adAppId))
        // The test device id makes the ad service serve test ads on that device.
        val request = AdRequest.Builder().addTestDevice(getString(R.string.testDevice)).build()
        adView.loadAd(request)

        mInterstitialAd = InterstitialAd(this)
        // set the ad unit ID
        mInterstitialAd.adUnitId = getString(R.string.interstitialAdUnitId)

        val requestFull = AdRequest.Builder().addTestDevice(getString(R.string.testDevice)).build()

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(requestFull)
    }


    private fun setupView() {
        srl.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                volleyGetRequest(Constant.SOFA_ALL_STANDINGS_URL, onDataFetchFromApi)
            }
        })

        rvStandings.layoutManager = LinearLayoutManager(rvStandings.context, LinearLayout.VERTICAL, false)
    }

    /**
     * This method initialize the [DBManager] and [VolleyRequests].
     */
    private fun initVar() {
        DBManager.initDB(this@Standings.applicationContext)
        volleyRequests = VolleyRequests(this@Standings.applicationContext)
    }

    /**
     * This method first fetch data from the offline DB, if data is not present, then it will fetch form [VolleyRequests].
     */
    private fun fetchStandingsDataFromDb() {
        // Turned on here and cleared by each branch below, or by onDataFetchFromApi once a network
        // call ends.
        srl.isRefreshing = true
        val url = Constant.SOFA_ALL_STANDINGS_URL

        DBManager.fetchApiResponseFromDb(url, object : AddTaskListener {
            override fun onTaskComplete(data: Any?, extra: Any?) {

                val response: List<ApiResponse>? = (data as List<ApiResponse>?)
                // A null or empty list means nothing is cached for this url, so the network is the
                // only source.
                if (response != null && response.isNotEmpty()) {
                    try {
                        // Cached data is shown at once even when stale, so the screen is not blank
                        // while a refresh runs.
                        bindDataWithUi(response[0].response)

                        // Stale check: with a cached time of 1000 and a system time of 3000, 1000
                        // < 3000 - 1800 = 1200, so a fresh copy is fetched and bound over the
                        // cached one. With a system time of 2500, 1000 < 700 is false and the
                        // cache is kept.
                        if (response[0].time < (getSystemTime() - 1800)) {
                            volleyGetRequest(url, onDataFetchFromApi)
                        }
                    } catch (e: Exception) {
                    }
                    // Cleared even while a background refresh for stale data is still in flight;
                    // onDataFetchFromApi clears it again when that request ends.
                    srl.isRefreshing = false
                } else {
                    volleyGetRequest(url, onDataFetchFromApi)
                }
            }
        })
    }


    /**
     * This method make the Volley Get requests.
     *
     * @param url          :: static or dynamic full api url.
     * @param taskListener :: To get response in the from other classes.
     * @param saveInDb     ::
     * True if data saved in offline db.
     * False if data not saved in offline db.
     */
    private fun volleyGetRequest(url: String, taskListener: AddTaskListener, saveInDb: Boolean = true) {
        // When offline, the listener is still called with null, so callers run the same cleanup as
        // on a network error.
        if (isConnectedToInternet(this)) {
            volleyRequests.getRequest(url, object : VolleyCallbacks {
                override fun onSuccess(result: String) {
                    taskListener.onTaskComplete(result)
                }

                override fun onError(error: VolleyError) {
                    showErrorMsg(this@Standings, error)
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
     * This method show data in UI from the json string.
     *
     * @param standingsData ::
     * JSON string to show data in UI.
     */
    private fun bindDataWithUi(standingsData: String) {
        try {
            // Any parse failure is swallowed, leaving the previous adapter and its rows in place.
            rvStandings.adapter = AdapterStandingsTables(JSONArray(standingsData))
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // Paired with initDB: DBManager is released when the Activity is destroyed, and initDB is
        // called again in onRestart as well as in initVar.
        DBManager.activityDestroy()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        DBManager.initDB(applicationContext)
    }

    /**
     * This method initialize the toolbar and set the Toolbar as Actionbar.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_red2_24dp)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.title = ""
        toolbar.subtitle = ""
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // While an interstitial is loaded, back shows it instead of leaving the screen. When none
        // is loaded, back behaves normally. Up navigation comes here too through
        // onSupportNavigateUp.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else
            super.onBackPressed()
    }
}
