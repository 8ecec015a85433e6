package fennozo.fifaworldcup2018.Customs.Models

import org.json.JSONObject

/**
 * Holds one fixture; matchDataJSON keeps the raw JSON alongside the fields read out of it.
 */
data class Matches (val matchId:Int,val HomeTeamId:Int,val HomeTeamName:String,
                    val AwayTeamId:Int,val AwayTeamName:String,val GroupName:String,
                    val MatchTime:Long,val isLive:Boolean,val matchDataJSON:JSONObject
)
