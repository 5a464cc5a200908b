/*
 * Supplies references for Ruby string literals used in Cucumber step definitions and parameter
 * type declarations. A string that is the first argument of a step call has a "{...}" placeholder
 * matched, and gets a parameter type reference over the name inside the braces. A string that is
 * the value of a "name" key inside a parameter type declaration call gets a self reference. Every
 * other string gets an empty array.
 */
package org.jetbrains.plugins.ruby.cucumber.codeinsight;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.steps.reference.CucumberParameterTypeSelfReference;
import org.jetbrains.plugins.ruby.cucumber.CucumberRubyParameterTypeReference;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RubyStringReferenceProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class CucumberRubyStringReferenceProvider implements RubyStringReferenceProvider {
    // Captures a "{parameterType}" placeholder inside a step definition expression
    private static final Pattern PARAMETER_TYPE_PATTERN = Pattern.compile(".*(\\{[^}]+}).*");
    private static final String NAME_ASSOC_KEY = "name";

    @Override
    public PsiReference[] getReferences(@NotNull RStringLiteralBase element) {
        // A non-strict lookup, so the literal itself counts if it is a call; either a step
        // definition or a parameter type declaration must enclose it.
        final RPossibleCall parentCall = PsiTreeUtil.getParentOfType(element, RPossibleCall.class, false);
        if (!CucumberUtil.isCucumberStepDefinition(parentCall) && !CucumberUtil.isParameterTypeDeclaration(parentCall)) {
            return PsiReference.EMPTY_ARRAY;
        }

        if (element.getParent() instanceof RListOfExpressions) {
            // Only the first argument, the step expression, is scanned; later arguments in the
            // same list get no references.
            if (((RListOfExpressions)element.getParent()).getFirstElement() != element) {
                return PsiReference.EMPTY_ARRAY;
            }

            RCall stepCall = CucumberUtil.getStepCall(element);
            if (stepCall == null) {
                return PsiReference.EMPTY_ARRAY;
            }

            // Offsets come from the element's own text, quotes included, so they are already
            // relative to the element as TextRange expects.
            final Matcher matcher = PARAMETER_TYPE_PATTERN.matcher(((RStringLiteral) element).getText());
            List<PsiReference> result = new ArrayList<PsiReference>();
            if (!matcher.find()) {
                return result.toArray(PsiReference.EMPTY_ARRAY);
            }

            // The pattern has a single group, so this loop adds at most one reference; with
            // "{int}" at offsets 8..13 the range is 9..12, which covers "int".
            for (int i = 1; i <= matcher.groupCount(); i++) {
                int start = matcher.start(i);
                int end = matcher.end(i);
                // the reference covers the parameter type name without the surrounding braces
                CucumberRubyParameterTypeReference reference = new CucumberRubyParameterTypeReference(element,
                        TextRange.create(start + 1, end - 1));
                result.add(reference);
            }

            return result.toArray(PsiReference.EMPTY_ARRAY);
        } else if (element.getParent() instanceof RAssoc) {
            RAssoc assoc = (RAssoc)element.getParent();
            // A string used as the key of the pair gets nothing; only the value side can name the
            // type.
            if (element != assoc.getValue()) {
                return PsiReference.EMPTY_ARRAY;
            }
            if (StringUtil.equals(assoc.getKeyText(), NAME_ASSOC_KEY)) {
                // A strict lookup that starts from the parent, so the declaration call around the
                // hash is found.
                RCall call = PsiTreeUtil.getParentOfType(element, RCall.class);
                if (CucumberUtil.isParameterTypeDeclaration(call)) {
                    return new PsiReference[] { new CucumberParameterTypeSelfReference(element) };
                }
            }
        }
        return PsiReference.EMPTY_ARRAY;
    }
}
