/*
 * Immutable record of one match: both teams' ids and names, group, kickoff time, live flag and raw
 * JSON.
 */
package fennozo.fifaworldcup2018.Customs.Models

import org.json.JSONObject

data class Matches (val matchId:Int,val homeTeamId:Int,val homeTeamName:String,
                    val awayTeamId:Int,val awayTeamName:String,val groupName:String,
                    val matchTime:Long,val isLive:Boolean,val matchDataJSON:JSONObject
)
