/*
 * Innermost search grouping, in which each item holds a list of ApkPureSearchApp hits.
 */
package dev.prinevan.openstore.data.model

data class ApkPureSearchItem(val data: List<ApkPureSearchApp>)
