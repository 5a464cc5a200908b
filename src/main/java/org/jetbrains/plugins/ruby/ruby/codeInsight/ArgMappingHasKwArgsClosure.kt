/*
 * Java Predicate true when an argument's type is KEYREQ, NAMED or HASH; any one match suffices,
 * and all other types give false.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

import java.util.function.Predicate

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo

internal object ArgMappingHasKwArgsClosure : Predicate<ArgumentInfo> {
    override fun test(info: ArgumentInfo) =
        info.type == ArgumentInfo.Type.KEYREQ ||
        info.type == ArgumentInfo.Type.NAMED ||
        info.type == ArgumentInfo.Type.HASH
}
