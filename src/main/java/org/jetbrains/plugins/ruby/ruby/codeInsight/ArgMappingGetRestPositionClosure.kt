/*
 * Predicate true when an argument's type is a member of the collection
 * ArgMapping.simpleOptionalArgumentInfos, false otherwise.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo

internal object ArgMappingGetRestPositionClosure : (ArgumentInfo) -> Boolean {
    override fun invoke(arg: ArgumentInfo) =
        arg.type in ArgMapping.simpleOptionalArgumentInfos
}
