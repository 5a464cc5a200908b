/*
 * Terminal param-def expression: when the context reaches the target, it reports its ParamDef for
 * that spot. It refuses pairs, hash literals and arrays, leaving composite values to the hash and
 * array expressions; ParamDefHash pushes a value as a leaf when its expression is one of these.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

public class ParamDefLeaf extends ParamDefExpression {
    /**
     * Two bundle messages, the string and symbol type names, given as the expected types.
     */
    private static final Set<String> EXPECTED_TYPES = ContainerUtil.set(RBundle.message("inspection.paramdef.warning.name.string.type"),
                                                                        RBundle.message("inspection.paramdef.warning.name.symbol.type"));
    private final ParamDef myDef;

    public ParamDefLeaf(ParamDef def) {
        myDef = def;
    }

    public ParamDef getDef() {
        return myDef;
    }

    @Nullable
    public MatchResult match(MatchContext context) {
        if (context.atTarget()) {
            return new MatchResult(myDef, context.paramContext());
        }
        return null;
    }

    public boolean canMatch(MatchContext context, boolean strong) {
        PsiElement current = context.current();
        // A null current element passes, since only the three composite types are excluded.
        return !(current instanceof RAssoc || current instanceof RAssocList || current instanceof RArray);
    }

    @Override
    public Set<String> getArgumentExpectedTypes() {
        return EXPECTED_TYPES;
    }
}
