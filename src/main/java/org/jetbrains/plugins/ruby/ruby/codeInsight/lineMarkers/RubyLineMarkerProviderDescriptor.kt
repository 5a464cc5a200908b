/*
 * Decides whether a leaf token may carry a Ruby line marker. Only identifier or constant leaves
 * qualify, and the element two levels up must pass RubyLineMarkerProvider.isNameElement. For a
 * qualified name, the element checked is the one above the colon reference instead. The check is
 * exposed to subclasses.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers

import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference

abstract class RubyLineMarkerProviderDescriptor : LineMarkerProviderDescriptor() {

    protected fun canHoldRubyLineMarker(leaf: PsiElement): Boolean {
        if (leaf !is LeafPsiElement ||
                (leaf.elementType !== RubyTokenTypes.tIDENTIFIER && leaf.elementType !== RubyTokenTypes.tCONSTANT)) {
            return false
        } else {
            val element = leaf.parent ?: return false
            var nameCandidate = element.parent
            if (nameCandidate is RColonReference) {
                // A colon reference nested inside another one is rejected.
                if (nameCandidate.parent is RColonReference) {
                    return false
                }
                // only the last segment of a qualified name can carry the marker
                if (element != element.parent.lastChild) {
                    return false
                }

                // Step past the colon reference so the name check sees the element that holds the
                // whole qualified name.
                nameCandidate = nameCandidate.parent
            }

            return RubyLineMarkerProvider.isNameElement(nameCandidate)
        }
    }
}
