/*
 * Predicate returning true for any incoming type other than BLOCK.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight

internal object ArgMappingGetNextArgumentClosure2 : ((IncomingType) -> Boolean) {
    override fun invoke(arg: IncomingType) =
        arg != IncomingType.BLOCK
}
