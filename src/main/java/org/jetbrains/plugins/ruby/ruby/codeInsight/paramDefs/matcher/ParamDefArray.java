/*
 * Matches an argument that is an array literal and hands the element containing the target to the
 * element expression. When that expression is a sequence of more than one def, elements are
 * matched by position, so the i-th array element is checked against the i-th def and extra
 * elements give an out-of-bounds result.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ArrayArgumentOutOfBounds;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;

public class ParamDefArray extends ParamDefExpression {
    /**
     * A single localized type name from the bundle, reported as the expected argument type.
     */
    private static final Set<String> EXPECTED_TYPES = Collections.singleton(RBundle.message("inspection.paramdef.warning.name.array.type"));
    private final ParamDefExpression myElement;

    public ParamDefArray(ParamDefExpression element) {
        myElement = element;
    }

    public MatchResult match(MatchContext context) {
        if (context.atTarget()) {
            PsiElement element = context.current();
            if (!(element instanceof RArray)) return null;
            RArray arrayElement = (RArray) element;
            List<RPsiElement> elements = arrayElement.getElements();
            // An empty array has no element that could hold the target, so nothing matches.
            if (elements.isEmpty()) return null;
            for (int i = 0, elementsSize = elements.size(); i < elementsSize; i++) {
                RPsiElement elem = elements.get(i);
                if (PsiTreeUtil.isAncestor(elem, context.getTarget(), false)) {
                    // Moves the context into that element; push descends further when the element
                    // is itself an array or hash literal.
                    context.push(elem);
                    if (myElement instanceof ParamDefSeq) {
                        ParamDefSeq seq = (ParamDefSeq) myElement;
                        final int seqSize = seq.size();
                        if (seqSize > 1) {
                            // E.g. a two-def sequence with the target in the third element: i is
                            // 2, not below 2, so ArrayArgumentOutOfBounds(2) is returned.
                            if (i >= seqSize) {
                                return new MatchResult(new ArrayArgumentOutOfBounds(seqSize), context.paramContext());
                            } else {
                                return seq.get(i).match(context);
                            }
                        }
                    }
                    // Non-sequence defs, and sequences of one def, apply the whole expression to
                    // the element.
                    return myElement.match(context);
                }
            }
        }
        return null;
    }

    public boolean canMatch(MatchContext context, boolean strong) {
        // Only the type of the current element decides; the strong flag is not used.
        return context.current() instanceof RArray;
    }

    @Override
    public Set<String> getArgumentExpectedTypes() {
        return EXPECTED_TYPES;
    }
}
