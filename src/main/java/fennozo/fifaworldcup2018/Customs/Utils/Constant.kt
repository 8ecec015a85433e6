package fennozo.fifaworldcup2018.Customs.Utils

object Constant {
    /**
     * The system property "score.api.base", when set (e.g. "http://127.0.0.1:8080/"), replaces the
     * scheme and host of every URL below; unset, they stay as written.
     */
    private val API_BASE_URL: String? = System.getProperty("score.api.base")
    val SOFA_BASE_URL = API_BASE_URL ?: "https://www.sofascore.com/"
    /**
     * Declared var, so this URL can be reassigned at runtime; callers append a value after "_=".
     */
    var SOFA_SCHEDULE_DATE_URL = SOFA_BASE_URL+"u-tournament/16/season/15586/matches/week/1528934400/1531699200?_="
    val SOFA_EVENT_URL_END = "/json?_="
    var SOFA_EVENT_URL = SOFA_BASE_URL+"event/"
    var SOFA_STANDING_TABLE_URL = SOFA_BASE_URL+"tournament/"
    /**
     * Built from SOFA_EVENT_URL_END, so it ends in "/json?_=" and also expects a value appended.
     */
    var SOFA_STANDING_TABLE_URL_END = "/standings/tables"+SOFA_EVENT_URL_END
    val SOFA_ALL_STANDINGS_URL = (API_BASE_URL ?: "https://api.sofascore.com/") + "mobile/v4/unique-tournament/16/season/15586/standings"
    var SOFA_POWER_RANK_URL = SOFA_BASE_URL+"u-tournament/16/season/15586/power-rankings/round/2%3A2?sport=football"
}
