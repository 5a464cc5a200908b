/*
 * PSI node for an alternative pattern, wrapping the parser's AST node and exposing its parts as a
 * list of alternatives. getPatternElements runs the element's children through the same list
 * helper used for comma-separated expressions. accept gives Ruby-aware visitors a dedicated
 * callback and sends every other visitor to the generic base handling.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RAltPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RListOfExpressionsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RAltPatternImpl
        extends RPsiElementBaseImpl
        implements RAltPattern {

    public RAltPatternImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    @NotNull
    public List<RPsiElement> getPatternElements() {
        // The children are taken in tree order, so the list keeps the alternatives in the order
        // they appear in the source.
        return RListOfExpressionsImpl.getCompositeRChildren(getChildren());
    }

    //////////////visitor///////////////////////////
    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Without this check a Ruby visitor would only see a generic element and could not tell
        // this pattern apart from other nodes.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRAltPattern(this);
        } else {
            super.accept(visitor);
        }
    }
}
