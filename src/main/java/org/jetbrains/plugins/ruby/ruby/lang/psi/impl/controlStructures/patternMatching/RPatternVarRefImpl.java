/*
 * PSI node for a variable reference inside a pattern, such as a pinned variable. Its only content
 * of interest is an identifier child. getVariable looks that child up by type, and accept routes
 * Ruby-aware visitors to their dedicated callback while other visitors get the generic base
 * behaviour.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RPatternVarRef;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RPatternVarRefImpl
        extends RPsiElementBaseImpl
        implements RPatternVarRef {

    public RPatternVarRefImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Nullable
    @Override
    public RIdentifier getVariable() {
        // Returns the first direct child of identifier type, or null if the node has none. Tokens
        // and other child kinds in between are skipped.
        return PsiTreeUtil.getChildOfType(this, RIdentifier.class);
    }

    //////////////visitor///////////////////////////
    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // The cast is safe only after this check; any other visitor gets the default element
        // handling from the base class.
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor)visitor).visitRPatternVarRef(this);
        } else {
            super.accept(visitor);
        }
    }
}
