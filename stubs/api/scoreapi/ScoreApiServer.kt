/*
 * Stand-in for the score API that Constant names, which can't be reached here. An HTTP server on
 * the loopback address answers the five GETs the app makes, each computed from the data file it is
 * given (stubs/api/worldcup.json), read again on every request: the week's schedule, one event,
 * one group's table, every group's table and the power rankings. Scores come from the matches'
 * goal incidents, tables and rankings from the started matches.
 */
package scoreapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class ScoreApiServer(private val dataFile: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base that the app's "score.api.base" setting takes. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val data = JSONObject(dataFile.readText())
        val season = "tournament/${data.getInt("uniqueTournamentId")}/season/${data.getInt("seasonId")}/"
        val prefix = "u-$season"
        val week = Regex("${prefix}matches/week/(\\d+)/(\\d+)").matchEntire(path)
        val event = Regex("event/(\\d+)/json").matchEntire(path)
        val table = Regex("tournament/(\\d+)/(\\d+)/standings/tables/json").matchEntire(path)
        val body: Any? = when {
            week != null -> schedule(data, week.groupValues[1].toLong(), week.groupValues[2].toLong())
            event != null -> event(data, event.groupValues[1].toInt())
                    ?: return send(exchange, 404, JSONObject().put("message", "Event not found").toString())
            table != null -> groupOf(data, table.groupValues[1].toInt())?.let { standingsTable(data, it) }?.let {
                JSONObject().put("standingsTables", JSONArray().put(it))
            }
            path == "mobile/v4/unique-${season}standings" -> JSONArray(groups(data).map { standingsTable(data, it) })
            path.startsWith("${prefix}power-rankings/") -> powerRankings(data)
            else -> null
        }
        if (body == null) send(exchange, 404, "Not found") else send(exchange, 200, body.toString())
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body.startsWith("{") || body.startsWith("[")) "application/json" else "text/plain")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun groups(data: JSONObject) = data.getJSONArray("groups").objects()

    private fun groupOf(data: JSONObject, id: Int) = groups(data).firstOrNull { it.getInt("id") == id }

    private fun matches(data: JSONObject) = data.getJSONArray("matches").objects()

    private fun team(data: JSONObject, id: Int) = JSONObject().put("id", id).put("name", data.getJSONObject("teams").getString(id.toString()))

    private fun started(match: JSONObject) = match.getString("status") != "notstarted"

    private fun incidents(match: JSONObject) = match.optJSONArray("incidents")?.objects() ?: emptyList()

    private fun isGoal(incident: JSONObject) = incident.getString("type") == "goal"

    private fun minute(incident: JSONObject) = incident.getInt("time") + incident.optInt("added")

    /** Goals for home and away, counting only the incidents up to lastMinute. */
    private fun goals(match: JSONObject, lastMinute: Int = Int.MAX_VALUE): Pair<Int, Int> {
        val scored = incidents(match).filter { isGoal(it) && it.getInt("time") <= lastMinute }
        return scored.count { it.getBoolean("home") } to scored.count { !it.getBoolean("home") }
    }

    /** Empty before kick-off, else the current and first-half scores of one side. */
    private fun scores(match: JSONObject): Pair<JSONObject, JSONObject> {
        if (!started(match)) return JSONObject() to JSONObject()
        val (home, away) = goals(match)
        val (home1, away1) = goals(match, 45)
        return JSONObject().put("current", home).put("period1", home1) to JSONObject().put("current", away).put("period1", away1)
    }

    private fun eventSummary(data: JSONObject, match: JSONObject): JSONObject {
        val (homeScore, awayScore) = scores(match)
        return JSONObject().put("id", match.getInt("id"))
                .put("startTimestamp", match.getLong("start"))
                .put("homeTeam", team(data, match.getInt("home")))
                .put("awayTeam", team(data, match.getInt("away")))
                .put("status", JSONObject().put("type", match.getString("status")))
                .put("homeScore", homeScore)
                .put("awayScore", awayScore)
    }

    private fun schedule(data: JSONObject, from: Long, to: Long): JSONObject {
        val tournaments = JSONArray()
        for (group in groups(data)) {
            val events = matches(data).filter { it.getInt("group") == group.getInt("id") && it.getLong("start") in from..to }
            if (events.isEmpty()) continue
            tournaments.put(JSONObject()
                    .put("tournament", JSONObject().put("name", "World Cup, " + group.getString("name")))
                    .put("events", JSONArray(events.map { eventSummary(data, it) })))
        }
        return JSONObject().put("weekMatches", JSONObject().put("tournaments", tournaments))
    }

    private fun event(data: JSONObject, id: Int): JSONObject? {
        val match = matches(data).firstOrNull { it.getInt("id") == id } ?: return null
        val group = groupOf(data, match.getInt("group"))!!
        val venue = data.getJSONObject("venues").getJSONObject(match.getString("venue"))
        val event = eventSummary(data, match)
                .put("tournament", JSONObject().put("id", group.getInt("id")).put("name", group.getString("name")))
                .put("season", JSONObject().put("id", data.getInt("seasonId")))
                .put("venue", JSONObject()
                        .put("stadium", JSONObject().put("name", venue.getString("stadium")).put("capacity", venue.getInt("capacity")))
                        .put("city", JSONObject().put("name", venue.getString("city")))
                        .put("country", JSONObject().put("name", venue.getString("country"))))
                .put("hasOdds", match.has("odds"))
                .put("hasStatistics", started(match) && match.has("statistics"))
        if (match.has("referee")) event.put("referee", data.getJSONObject("referees").getJSONObject(match.getString("referee")))
        val result = JSONObject().put("event", event)
                .put("vote", vote(match.getJSONArray("votes")))
                .put("standingsAvailable", matches(data).any { it.getInt("group") == group.getInt("id") && started(it) })
                .put("incidents", JSONArray(incidentsNewestFirst(data, match)))
        if (match.has("odds")) result.put("odds", JSONArray(match.getJSONArray("odds").objects().map { odds(it) }))
        if (started(match) && match.has("statistics")) result.put("statistics", statistics(match))
        if (match.getString("status") == "inprogress") result.put("liveForm", JSONArray().put(JSONObject().put("minute", match.getInt("minute"))))
        return result
    }

    private fun vote(votes: JSONArray): JSONObject {
        val total = (0 until 3).sumOf { votes.getInt(it) }
        val vote = JSONObject()
        listOf("1", "X", "2").forEachIndexed { i, side ->
            vote.put("vote$side", votes.getInt(i))
            vote.put("vote${side}Percentage", if (total == 0) 0 else Math.round(votes.getInt(i) * 100.0 / total).toInt())
        }
        return vote
    }

    private fun odds(entry: JSONObject): JSONObject {
        val choices = entry.getJSONArray("choices").let { array -> (0 until array.length()).map { array.getJSONArray(it) } }
        val odds = JSONArray(choices.map { JSONObject().put("choice", it.getString(0)).put("decimalValue", it.getString(1)).put("change", it.getInt(2)) })
        return JSONObject().put("type", entry.getInt("type")).put("name", entry.getString("name"))
                .put("regular", JSONArray().put(JSONObject().put("odds", odds)))
    }

    /** Data rows plus a cards group counted from the card incidents; compareCode 1 home, 2 away, 3 even. */
    private fun statistics(match: JSONObject): JSONObject {
        val cards = listOf("Yellow cards" to "yellowcard", "Red cards" to "redcard").map { (name, kind) ->
            val ofKind = incidents(match).filter { it.optString("class") == kind }
            JSONArray().put(name).put(ofKind.count { it.getBoolean("home") }.toString()).put(ofKind.count { !it.getBoolean("home") }.toString())
        }
        val groups = match.getJSONArray("statistics").objects() + JSONObject().put("name", "Cards").put("items", JSONArray(cards))
        val out = groups.map { group ->
            val items = group.getJSONArray("items").let { array -> (0 until array.length()).map { array.getJSONArray(it) } }
            JSONObject().put("groupName", group.getString("name")).put("statisticsItems", JSONArray(items.map { item ->
                val home = item.getString(1).trimEnd('%').toDouble()
                val away = item.getString(2).trimEnd('%').toDouble()
                JSONObject().put("name", item.getString(0)).put("home", item.getString(1)).put("away", item.getString(2))
                        .put("compareCode", if (home > away) 1 else if (away > home) 2 else 3)
            }))
        }
        return JSONObject().put("periods", JSONArray().put(JSONObject().put("period", "ALL").put("groups", JSONArray(out))))
    }

    private fun incidentsNewestFirst(data: JSONObject, match: JSONObject): List<JSONObject> {
        var home = 0
        var away = 0
        val side = { incident: JSONObject -> data.getJSONObject("teams").getString(match.getInt(if (incident.getBoolean("home")) "home" else "away").toString()) }
        return incidents(match).mapIndexed { index, incident ->
            val out = JSONObject().put("id", match.getInt("id") * 100L + index)
                    .put("incidentType", incident.getString("type")).put("time", incident.getInt("time"))
            if (incident.has("added")) out.put("addedTime", incident.getInt("added"))
            if (incident.getString("type") == "period") return@mapIndexed out.put("text", incident.getString("text"))
            out.put("incidentClass", incident.getString("class")).put("isHome", incident.getBoolean("home"))
            if (incident.has("player")) out.put("player", JSONObject().put("name", incident.getString("player")))
            if (incident.has("in")) out.put("playerIn", JSONObject().put("name", incident.getString("in")))
                    .put("playerOut", JSONObject().put("name", incident.getString("out")))
            if (incident.has("reason")) out.put("reason", incident.getString("reason"))
            if (isGoal(incident)) if (incident.getBoolean("home")) home++ else away++
            if (incident.getString("class").endsWith("penalty")) out.put("homeScore", home).put("awayScore", away)
            val who = incident.optString("player", incident.optString("in"))
            out.put("incidentDescription", "${minute(incident)}' ${incident.getString("class")}: $who (${side(incident)})")
        }.sortedByDescending { minute(it) }
    }

    /** One group's rows from its started matches, ordered by points, goal difference, goals scored. */
    private fun standingsTable(data: JSONObject, group: JSONObject): JSONObject {
        val played = matches(data).filter { it.getInt("group") == group.getInt("id") && started(it) }
        val rows = group.getJSONArray("teams").let { teams -> (0 until teams.length()).map { teams.getInt(it) } }.map { id ->
            var won = 0; var drawn = 0; var lost = 0; var scored = 0; var conceded = 0
            val own = played.filter { it.getInt("home") == id || it.getInt("away") == id }
            for (match in own) {
                val (home, away) = goals(match)
                val (mine, theirs) = if (match.getInt("home") == id) home to away else away to home
                scored += mine; conceded += theirs
                if (mine > theirs) won++ else if (mine == theirs) drawn++ else lost++
            }
            JSONObject().put("team", team(data, id)).put("isLive", own.any { it.getString("status") == "inprogress" })
                    .put("totalFields", JSONObject().put("matchesTotal", own.size).put("winTotal", won).put("drawTotal", drawn)
                            .put("lossTotal", lost).put("goalsTotal", "$scored:$conceded").put("pointsTotal", won * 3 + drawn))
        }.sortedWith(tableOrder)
        return JSONObject().put("name", group.getString("name")).put("tableRows", JSONArray(rows))
    }

    /** Points, then goal difference, then goals scored, best first. */
    private val tableOrder = compareByDescending<JSONObject> { points(it) }.thenByDescending { goalDifference(it) }.thenByDescending { goalsScored(it) }

    private fun points(row: JSONObject) = row.getJSONObject("totalFields").getInt("pointsTotal")

    private fun goalsScored(row: JSONObject) = row.getJSONObject("totalFields").getString("goalsTotal").substringBefore(':').toInt()

    private fun goalDifference(row: JSONObject) = goalsScored(row) - row.getJSONObject("totalFields").getString("goalsTotal").substringAfter(':').toInt()

    /** Every team ranked by its group points, then goal difference, then goals scored; points add the difference. */
    private fun powerRankings(data: JSONObject): JSONObject {
        val rows = groups(data).flatMap { standingsTable(data, it).getJSONArray("tableRows").objects() }
                .sortedWith(tableOrder)
        return JSONObject().put("powerRankings", JSONArray(rows.mapIndexed { index, row ->
            JSONObject().put("ranking", index + 1).put("points", points(row) * 10 + goalDifference(row)).put("team", row.getJSONObject("team"))
        }))
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
