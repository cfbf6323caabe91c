/*
 * A version number split as UpdateInstaller.parseVersion reads it: three numbers and the
 * pre-release identifiers.
 */
package app.update

data class SemanticVersion(val major: Int, val minor: Int, val patch: Int, val prerelease: List<String>)
