@file:JvmName("MatchDetailHighlightsKt")

package fennozo.fifaworldcup2018.Fragments

/**
 * Same key that MatchDetailHighlights.newInstance writes and onCreate reads.
 */
private const val TITLE = "param1"
