/*
 * An open subclass adding no members to PathsKt__PathRecursiveFunctionsKt.
 */
package app.paths

import kotlin.io.path.PathsKt__PathRecursiveFunctionsKt

open class RecursivePathUtils : PathsKt__PathRecursiveFunctionsKt()
