/*
 * Maps a PSI element back to the rescue block that directly contains it, but only when the element
 * fills one particular slot of that block: the receiver in one lookup, the exception in the other.
 * Any other child, or any other parent, yields null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;

public class RRescueBlockNavigator {
    private RRescueBlockNavigator() {
    }

    @Nullable
    public static RRescueBlock getByRPsiElement(@NotNull final RPsiElement element) {
        final PsiElement parent = element.getParent();
        if (parent instanceof RRescueBlock) {
            final RRescueBlock block = (RRescueBlock) parent;
            // The comparison is by identity, so a different child of the same rescue block gets
            // null rather than the block.
            return block.getReceiver() == element ? block : null;
        }
        return null;
    }

    @Nullable
    public static RRescueBlock getByException(@NotNull final PsiElement element) {
        final PsiElement parent = element.getParent();
        if (parent instanceof RRescueBlock) {
            final RRescueBlock rescueBlock = (RRescueBlock) parent;
            return rescueBlock.getException() == element ? rescueBlock : null;
        }
        return null;
    }
}
