/*
 * Returns the argument's name, plus a trailing colon when its type is KEYREQ, so a KEYREQ argument
 * named key gives key:.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo

internal object ArgMappingProblemMissingArgumentsProblemToStringArgumentsListClosure : (ArgumentInfo) -> String {
    override fun invoke(arg: ArgumentInfo) =
        arg.name + if (arg.type == ArgumentInfo.Type.KEYREQ) ":" else ""
}
