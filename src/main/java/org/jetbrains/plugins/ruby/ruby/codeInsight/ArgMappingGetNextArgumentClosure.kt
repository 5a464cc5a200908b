/*
 * Predicate that is true for every incoming type except BLOCK.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

internal object ArgMappingGetNextArgumentClosure : (IncomingType) -> Boolean {
    override fun invoke(arg: IncomingType) =
        arg != IncomingType.BLOCK
}
