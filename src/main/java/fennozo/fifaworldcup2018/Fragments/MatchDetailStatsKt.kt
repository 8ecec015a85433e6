@file:JvmName("MatchDetailStatsKt")

package fennozo.fifaworldcup2018.Fragments

/**
 * Same key that MatchDetailStats.newInstance writes and onCreate reads.
 */
private const val TITLE = "titleKey"
