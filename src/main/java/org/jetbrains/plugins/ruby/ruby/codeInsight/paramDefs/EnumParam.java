/*
 * Parameter definition restricting an argument to a fixed set of variants, each either a Ruby
 * symbol (a NewBaseParamDefProvider.Symbol) or anything else treated as a string.
 * processAllVariants offers matching variants for completion, and inspectReference compares the
 * argument's text with each variant, where symbols print with a leading colon. The three factories
 * choose whether a miss is tolerated and whether a string may match a symbol variant or the
 * reverse.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.ParamDefResolveVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;

public class EnumParam extends ParamDef {
    private final Collection<?> myVariants;
    /**
     * When true, kind checks are dropped and the comparison also retries with one leading colon
     * stripped from each side.
     */
    private final boolean myAllowBothStrAndSymb;

    protected EnumParam(final Collection<?> variants, final boolean variantsAreOptional, final boolean allowBothStrAndSymb) {
        // The optional flag goes to ParamDef; inspectReference consults isOptional() when nothing
        // matches.
        super(variantsAreOptional);
        myVariants = variants;
        myAllowBothStrAndSymb = allowBothStrAndSymb;
    }

    public static EnumParam createOneOf(final Collection<?> varaints) {
        return new EnumParam(varaints, false, false);
    }

    public static EnumParam createOneOfAllowingStrAndSymb(final Collection<?> varaints) {
        return new EnumParam(varaints, false, true);
    }

    public static EnumParam createMaybeOneOf(final Collection<?> varaints) {
        return new EnumParam(varaints, true, false);
    }

    @Override
    public void processAllVariants(@NotNull final RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {
        final RPsiElement element = context.getArgumentElement();
        // Offers variants only while the argument is still the completion dummy identifier or a
        // plain literal not already judged probably acceptable; otherwise it returns with nothing.
        if (!RConstantImpl.isDummyIdentifier(element) && (!ParamDefResolveVisitor.isPrimitiveElement(element) || ParamDefResolveVisitor.isProbablyAcceptable(element))) {
            return;
        }
        for (final Object variant : myVariants) {
            final LookupItemType lookupItemType;
            if (isRubySymbol(variant)) {
                // A string literal in place gets no symbol variants, just as a symbol gets no
                // string variants below.
                if (element instanceof RStringLiteral)
                    continue;
                lookupItemType = LookupItemType.Symbol;
            } else {
                if (element instanceof RSymbol) {
                    continue; // variant is String, but element is symbol - that's not good
                }
                lookupItemType = LookupItemType.String;
            }

            elementsConsumer.consume(
                    ParamDefImplUtil.createSimpleLookupItem(variant.toString(), lookupItemType, context.getArgumentElement(), null));
        }
    }

    @NotNull
    @Override
    public InspectionResult inspectReference(@NotNull final RubyCallArgumentContext context) {
        final RPsiElement element = context.getArgumentElement();
        // Non-literal arguments cannot be compared by text: they are either probably acceptable or
        // reported as needing a String or Symbol.
        if(!ParamDefResolveVisitor.isPrimitiveElement(element)) {
            if (ParamDefResolveVisitor.isProbablyAcceptable(element)) {
                return InspectionResult.createProbablyAcceptibleResult(element);
            }
            return InspectionResult.createNotApplicableResult(element, "String", "Symbol");
        }

        String elementText = getTextPresentationForPsiElement(element);

        for (final Object variant : myVariants) {
            final String variantText = getTextPresentationForRubyObject(variant);

            // Skips variants of the other kind unless both kinds are allowed, e.g. a symbol
            // variant is ignored for a string literal argument.
            if (!(isRubySymbol(variant)
                    ? element instanceof RSymbol || myAllowBothStrAndSymb
                    : element instanceof RStringLiteral || myAllowBothStrAndSymb)) {
                continue;
            }

            if (variantText.equals(elementText)) {
                return InspectionResult.createOkResult(element);
            }

            if (myAllowBothStrAndSymb) {
                // Example: symbol variant foo prints as :foo and is stripped to foo, so it matches
                // an element whose text presentation is foo or :foo.
                final String variantTextString = variantText.startsWith(":") ? variantText.substring(1) : variantText;
                final String elementTextString = elementText.startsWith(":") ? elementText.substring(1) : elementText;
                if (variantTextString.equals(elementTextString)) {
                    return InspectionResult.createOkResult(element);
                }
            }
        }

        // No variant matched: an optional set only downgrades the result to probably acceptable.
        if (isOptional()) {
            return InspectionResult.createProbablyAcceptibleResult(element);
        }
        // The error lists every variant quoted, for example ':foo' for a symbol and 'bar' for a
        // string.
        return InspectionResult.createNotApplicableResult(element, ContainerUtil.map2Array(myVariants, String.class, o -> '\'' + getTextPresentationForRubyObject(o) + '\''));
    }

    public static boolean isRubySymbol(Object variant) {
        return variant instanceof NewBaseParamDefProvider.Symbol;
    }

    @NotNull
    private static String getTextPresentationForRubyObject(@NotNull final Object rubySymbolOrString) {
        return (isRubySymbol(rubySymbolOrString) ? ":" : "") + rubySymbolOrString.toString();
    }
}
