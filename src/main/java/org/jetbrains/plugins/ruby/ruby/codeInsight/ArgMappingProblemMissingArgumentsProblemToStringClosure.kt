/*
 * Java Predicate true only for KEYREQ arguments; every other type, including NAMED and HASH, tests
 * false.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

import java.util.function.Predicate

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo

internal object ArgMappingProblemMissingArgumentsProblemToStringClosure : Predicate<ArgumentInfo> {
    override fun test(info: ArgumentInfo) =
        info.type == ArgumentInfo.Type.KEYREQ
}
