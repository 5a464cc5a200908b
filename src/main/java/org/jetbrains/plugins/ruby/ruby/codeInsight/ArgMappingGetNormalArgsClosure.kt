/*
 * Predicate true only when the incoming type is listed in ArgMapping.normalIncomingTypes.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

internal object ArgMappingGetNormalArgsClosure : (IncomingType) -> Boolean {
    override fun invoke(arg: IncomingType) =
        arg in ArgMapping.normalIncomingTypes
}
