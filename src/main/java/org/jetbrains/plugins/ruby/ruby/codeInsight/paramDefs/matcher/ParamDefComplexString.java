/*
 * Param-def expression that, once the target is reached, yields a reference param built from a
 * controller reference and an action reference. It accepts string literals and constants as the
 * current argument.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.ControllerActionRefParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * Paramef combined from controller/action names
 */
public class ParamDefComplexString extends ParamDefExpression {
    /**
     * Both references go unchanged into each ControllerActionRefParam that match creates.
     */
    private final ParamDefExpressionConvertable myControllerRef;
    private final ParamDefExpressionConvertable myActionRef;

    public ParamDefComplexString(ParamDefExpressionConvertable controllerRef, ParamDefExpressionConvertable actionRef) {
        myControllerRef = controllerRef;
        myActionRef = actionRef;
    }

    public MatchResult match(MatchContext context) {
        // Reaching the target is the only check; whatever element sits there matches.
        if (context.atTarget()) {
            return new MatchResult(new ControllerActionRefParam(myControllerRef, myActionRef), context.paramContext());
        }
        return null;
    }

    public boolean canMatch(MatchContext context, boolean strong) {
        PsiElement current = context.current();
        // Only the current element's type decides; strong is ignored.
        return current instanceof RStringLiteral || current instanceof RConstant;
    }
}
