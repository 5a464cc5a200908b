/*
 * Supplies the caret offsets that method up/down navigation jumps between in a Ruby file. It walks
 * the PSI tree from the file and collects methods, and classes and modules together with their
 * closing end keyword. It also collects calls that a registered extension marks as structure
 * calls, then turns the list into offsets. Non-Ruby files yield null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.codeInsight.navigation.MethodNavigationOffsetProvider;
import com.intellij.codeInsight.navigation.MethodUpDownUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyMethodNavigationOffsetProvider implements MethodNavigationOffsetProvider {
    public int[] getMethodNavigationOffsets(final PsiFile file, final int caretOffset) {
        if (!(file instanceof RFile)) return null;
        final ArrayList<PsiElement> array = new ArrayList<PsiElement>();
        addNavigationElements(array, file);
        return MethodUpDownUtil.offsetsFromElements(array);
    }

    /**
     * Recursive walk. It first decides whether the element itself is a stop. It then picks the
     * element's children: a container's statements, or a block call's body when an extension
     * allows it. It recurses only into child containers, calls and block calls.
     */
    private static void addNavigationElements(final ArrayList<PsiElement> array, final PsiElement psiElement) {
        if (psiElement instanceof RMethod) {
            array.add(psiElement);
        } else if (psiElement instanceof RPossibleCall) {
            for (StructureCallNavigationOffsetProvider provider : StructureCallNavigationOffsetProvider.EP_NAME.getExtensions()) {
                if (provider.isStructureCall((RPossibleCall)psiElement)) {
                    array.add(psiElement);
                    // One accepting extension is enough; the break stops the element from being
                    // added twice.
                    break;
                }
            }
        } else if (psiElement instanceof RClass || psiElement instanceof RModule) {
            array.add(psiElement);
            final PsiElement last = psiElement.getLastChild();
            // Adding the closing end keyword lets navigation stop at the bottom of a class or
            // module as well as at its header.
            if (last.getNode().getElementType() == RubyTokenTypes.kEND) {
                array.add(last);
            }
        }

        List<? extends RPsiElement> children = null;

        if (psiElement instanceof RContainer) {
            children = ((RContainer)psiElement).getStatements();
        } else if (psiElement instanceof RBlockCall) {
            for (StructureCallNavigationOffsetProvider provider : StructureCallNavigationOffsetProvider.EP_NAME.getExtensions()) {
                // Children is set whenever an extension agrees. The default provider agrees only
                // when the block directly defines a method.
                if (provider.processChildren((RBlockCall)psiElement)) {
                    children = ((RBlockCall)psiElement).getBlock().getCompoundStatement().getStatements();
                }
            }
        }

        // Elements that are neither containers nor accepted block calls, such as a plain call, end
        // the recursion here.
        if (children == null) return;

        for (PsiElement child : children) {
            if (child instanceof RContainer || child instanceof RCall || child instanceof RBlockCall) {
                addNavigationElements(array, child);
            }
        }
    }
}
