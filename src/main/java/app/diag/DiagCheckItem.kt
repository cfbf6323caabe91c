/*
 * Holds one diagnostic check's id, category, severity level and explanatory text.
 */
package app.diag

data class DiagCheckItem(val id: String, val categoryTitle: String, val level: DiagLevel, val headline: String, val plainExplanation: String)
