/*
 * Lets a call type control how its call appears in the structure view. Implementers supply the
 * presentation. The defaults allow children, take them from the statements of an attached block,
 * and use the call itself as the tree element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

/**
 * Allow method call to show itself in structure-view tree
 */
public interface CallTypeWithStructurePresentation {

    @NotNull
    ItemPresentation getPresentation(@NotNull RPossibleCall call);

    default boolean canHaveChildren(@NotNull RPossibleCall call) {
        return true;
    }

    default @NotNull
    List<? extends RPsiElement> getChildren(@NotNull RPossibleCall call) {
        if (call instanceof RBlockCall) {
            return ((RBlockCall)call).getBlock().getCompoundStatement().getStatements();
        }

        // A plain call that is the call part of its parent block call takes its children from that
        // parent's block. Otherwise it has none.
        final PsiElement parent = call.getParent();
        if (parent instanceof RBlockCall && ((RBlockCall)parent).getCall() == call) {
            return ((RBlockCall)parent).getBlock().getCompoundStatement().getStatements();
        }

        return Collections.emptyList();
    }

    @NotNull
    default RPsiElement getStructureViewElement(@NotNull RPossibleCall call) {
        return call;
    }

}
