/*
 * Predicate that is true only for arguments whose ArgumentInfo type is SIMPLE, false otherwise.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo

internal object ArgMappingGetLeadNumberClosure : (ArgumentInfo) -> Boolean {
    override fun invoke(arg: ArgumentInfo) =
        arg.type == ArgumentInfo.Type.SIMPLE
}
