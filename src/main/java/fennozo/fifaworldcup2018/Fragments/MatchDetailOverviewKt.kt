@file:JvmName("MatchDetailOverviewKt")

package fennozo.fifaworldcup2018.Fragments

/**
 * Bundle key string for a title argument in this file.
 */
private const val TITLE = "titleKey"
