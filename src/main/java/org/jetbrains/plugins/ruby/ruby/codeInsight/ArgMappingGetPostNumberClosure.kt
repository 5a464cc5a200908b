/*
 * Predicate that is true only for arguments of type SIMPLE; any other argument type gives false.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo

internal object ArgMappingGetPostNumberClosure : (ArgumentInfo) -> Boolean {
    override fun invoke(arg: ArgumentInfo) =
        arg.type == ArgumentInfo.Type.SIMPLE
}
