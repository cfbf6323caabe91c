/*
 * Carries a graded link diagnosis: overall level, summary and badge texts, a guide-expansion flag
 * and the check items.
 */
package app.diag

data class EvaluatedLinkDiagnosis(val overallLevel: DiagLevel, val heroTitle: String, val heroSummary: String, val punchFailureSummary: String, val localEnvBadge: String, val remoteEnvBadge: String, val activeProxyBadge: String, val showGuidesExpanded: Boolean, val items: List<DiagCheckItem>)
