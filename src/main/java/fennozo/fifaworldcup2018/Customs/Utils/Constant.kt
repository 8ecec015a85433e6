/*
 * Holds URL pieces for the score service and two tables that map a team code or a numeric team id
 * to a flag image resource. Each URL is computed once, when Constant is first accessed, so the
 * system property must be set before then to take effect.
 */
package fennozo.fifaworldcup2018.Customs.Utils

import fennozo.fifaworldcup2018.R

object Constant {
    /**
     * The system property "score.api.base", when set (e.g. "http://127.0.0.1:8080/"), replaces the
     * scheme and host of every URL below; unset, they stay as written.
     */
    private val API_BASE_URL: String? = System.getProperty("score.api.base")
    val SOFA_BASE_URL = API_BASE_URL ?: "https://www.sofascore.com/"
    /**
     * Ends in "?_=" so a caller can append a value; being var, it can be reassigned at runtime.
     */
    var SOFA_SCHEDULE_DATE_URL = SOFA_BASE_URL+"u-tournament/16/season/15586/matches/week/1528934400/1531699200?_="
    val SOFA_EVENT_URL_END = "/json?_="
    /**
     * A full event URL is this prefix, then the event id, then SOFA_EVENT_URL_END.
     */
    var SOFA_EVENT_URL = SOFA_BASE_URL+"event/"
    var SOFA_STANDING_TABLE_URL = SOFA_BASE_URL+"tournament/"
    /**
     * Depends on SOFA_EVENT_URL_END being declared above it, since object properties initialise in
     * declaration order.
     */
    var SOFA_STANDING_TABLE_URL_END = "/standings/tables"+SOFA_EVENT_URL_END
    /**
     * Falls back to a different host than SOFA_BASE_URL, but the same override replaces both.
     */
    val SOFA_ALL_STANDINGS_URL = (API_BASE_URL ?: "https://api.sofascore.com/") + "mobile/v4/unique-tournament/16/season/15586/standings"
    var SOFA_POWER_RANK_URL = SOFA_BASE_URL+"u-tournament/16/season/15586/power-rankings/round/2%3A2?sport=football"
}

/**
 * Keys are team codes; the literal string "null", not a null key, maps to the fallback image.
 */
val TeamImages = mutableMapOf(
    "RUS" to R.mipmap.rus,
    "KSA" to R.mipmap.ksa,
    "EGY" to R.mipmap.egy,
    "URU" to R.mipmap.uru,
    "POR" to R.mipmap.por,
    "SPA" to R.mipmap.spa,
    "MAR" to R.mipmap.mar,
    "IRN" to R.mipmap.irn,
    "FRA" to R.mipmap.fra,
    "AUS" to R.mipmap.aus,
    "PER" to R.mipmap.per,
    "DEN" to R.mipmap.den,
    "ARG" to R.mipmap.arg,
    "ISL" to R.mipmap.isl,
    "CRO" to R.mipmap.cro,
    "NGA" to R.mipmap.nga,
    "BRA" to R.mipmap.bra,
    "SUI" to R.mipmap.sui,
    "CRC" to R.mipmap.crc,
    "SER" to R.mipmap.ser,
    "GER" to R.mipmap.ger,
    "MEX" to R.mipmap.mex,
    "SWE" to R.mipmap.swe,
    "KOR" to R.mipmap.kor,
    "BEL" to R.mipmap.bel,
    "PAN" to R.mipmap.pan,
    "TUN" to R.mipmap.tun,
    "ENG" to R.mipmap.eng,
    "POL" to R.mipmap.pol,
    "SEN" to R.mipmap.sen,
    "COL" to R.mipmap.col,
    "JPN" to R.mipmap.jpn,
    "null" to R.mipmap.fifa
)

/**
 * Same images keyed by numeric team id, with 0 mapping to the fallback image.
 */
val sofaTeamImages = mutableMapOf(
    4694 to R.mipmap.rus,
    4834 to R.mipmap.ksa,
    4758 to R.mipmap.egy,
    4725 to R.mipmap.uru,
    4704 to R.mipmap.por,
    4698 to R.mipmap.spa,
    4778 to R.mipmap.mar,
    4766 to R.mipmap.irn,
    4481 to R.mipmap.fra,
    4741 to R.mipmap.aus,
    4790 to R.mipmap.per,
    4476 to R.mipmap.den,
    4819 to R.mipmap.arg,
    4708 to R.mipmap.isl,
    4715 to R.mipmap.cro,
    4785 to R.mipmap.nga,
    4748 to R.mipmap.bra,
    4699 to R.mipmap.sui,
    4756 to R.mipmap.crc,
    6355 to R.mipmap.ser,
    4711 to R.mipmap.ger,
    4781 to R.mipmap.mex,
    4688 to R.mipmap.swe,
    4735 to R.mipmap.kor,
    4717 to R.mipmap.bel,
    5164 to R.mipmap.pan,
    4729 to R.mipmap.tun,
    4713 to R.mipmap.eng,
    4703 to R.mipmap.pol,
    4739 to R.mipmap.sen,
    4820 to R.mipmap.col,
    4770 to R.mipmap.jpn,
    0 to R.mipmap.fifa
)
