/*
 * Answers the IDE's find-usages questions for Ruby PSI elements: which word scanner indexes files,
 * which elements may be searched, and what kind label and name to show for them. canFindUsagesFor
 * accepts some element kinds outright and others, such as constants and identifiers, only under a
 * condition. Any remaining element qualifies only if it yields Ruby named elements. getType walks
 * a fixed chain of checks and returns the first label it finds. getDescriptiveName handles methods
 * and assocs itself and sends every other element to getNodeText, which reads the element's
 * presentation text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.meta.PsiPresentableMetaData;
import com.intellij.util.CommonProcessors;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.RubyElementNameAndDescriptionProvider;
import org.jetbrains.plugins.ruby.ruby.lang.RubyTargetElementUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyWordsScanner;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.StructNewCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;

public class RubyFindUsagesProvider implements FindUsagesProvider {
    @Nullable
    public WordsScanner getWordsScanner() {
        // A new scanner is created on each call, so no scanner state is shared between callers.
        return new RubyWordsScanner();
    }

    public boolean canFindUsagesFor(@NotNull final PsiElement psiElement) {
        // An RObjectClass is a container but does not return here; it falls through to the later
        // checks and may still qualify through the named-element lookup at the end.
        if (psiElement instanceof RContainer && !(psiElement instanceof RObjectClass)) return true;
        if (psiElement instanceof RField) return true;
        if (psiElement instanceof RNumberedParameter) return true;
        if (psiElement instanceof RConstant) {
            // The result is returned directly, so a constant that is not a declaration is rejected
            // and never reaches the named-element fallback.
            return RubyPsiUtil.isDeclaration(psiElement);
        }
        if (psiElement instanceof RGlobalVariable) return true;
        if (psiElement instanceof RIdentifier) {
            RIdentifier identifier = (RIdentifier) psiElement;
            // Identifiers that are neither parameter declarations nor local variables are rejected
            // here without trying the fallback.
            return identifier.isParameterDeclaration() || identifier.isLocalVariable();
        }
        if (psiElement instanceof RSymbol) {
            return true;
        }
        if (psiElement instanceof RAliasStatement) {
            return true;
        }

        // Fallback for all other elements: searchable only when at least one Ruby named element is
        // found for them.
        return !RubyTargetElementUtil.getRubyNamedElements(psiElement).isEmpty();
    }

    @Nullable
    public String getHelpId(@NotNull final PsiElement psiElement) {
        // Every element shares the same help topic.
        return "reference.dialogs.findUsages.other";
    }

    @NotNull
    public String getType(@NotNull final PsiElement psiElement) {
        if (psiElement instanceof RClass || StructNewCallType.isClassName(psiElement)) {
            return RBundle.message("class");
        }
        if (psiElement instanceof RModule) {
            return RBundle.message("module");
        }
        // Tested before RMethod so that an element matching both types gets the singleton label.
        if (psiElement instanceof RSingletonMethod) {
            return RBundle.message("singleton.method");
        }
        if (psiElement instanceof RMethod) {
            return RBundle.message("method");
        }
        if (psiElement instanceof RAliasStatement) {
            return RBundle.message("alias");
        }
        // Unlike canFindUsagesFor, an identifier that is neither a parameter nor a local variable
        // falls through to the later checks here.
        if (psiElement instanceof RIdentifier) {
            RIdentifier identifier = (RIdentifier) psiElement;
            if (identifier.isParameterDeclaration()) return RBundle.message("parameter");
            if (identifier.isLocalVariable()) return RBundle.message("local.variable");
        }
        if (psiElement instanceof RNumberedParameter) {
            return RBundle.message("numbered.parameter");
        }
        // The element's own meta-data type name is used only when it is non-empty; otherwise the
        // search goes on.
        if (psiElement instanceof RPsiElement && psiElement instanceof PsiPresentableMetaData) {
            PsiPresentableMetaData metaData = (PsiPresentableMetaData) psiElement;
            String typeName = metaData.getTypeName();
            if (StringUtil.isNotEmpty(typeName)) {
                return typeName;
            }
        }

        // For an element inside a call, the call's argument handling is asked for elements at that
        // argument. FindFirstProcessor keeps only the first one, and its non-empty type name
        // becomes the label.
        RCall coveringRCall = RubyPsiUtil.getCoveringRCall(psiElement);
        if (coveringRCall != null) {
            CommonProcessors.FindFirstProcessor<PsiElement> finder = new CommonProcessors.FindFirstProcessor<>();
            RubyCallTypes.processElementsAtArgument(coveringRCall, psiElement, null, finder);
            PsiElement firstPsiElement = finder.getFoundValue();
            if (firstPsiElement instanceof PsiPresentableMetaData) {
                PsiPresentableMetaData metaData = (PsiPresentableMetaData) firstPsiElement;
                String typeName = metaData.getTypeName();
                if (StringUtil.isNotEmpty(typeName)) {
                    return typeName;
                }
            }
        }

        // Assoc keys are tested before plain symbols, and both only after the meta-data lookups
        // have given nothing.
        if (psiElement instanceof RAssocKey) {
            return RBundle.message("assoc.key");
        }
        if (psiElement instanceof RSymbol) {
            return RBundle.message("symbol");
        }
        // Extensions are asked in list order, and the first non-null type wins.
        for (RubyElementNameAndDescriptionProvider provider : RubyElementNameAndDescriptionProvider.EXTENSION_POINT_NAME.getExtensionList()) {
            final String type = provider.getType(psiElement);
            if (type != null) return type;
        }
        // Last resort: the element's toString with a leading "Ruby:" prefix of five characters
        // removed, so "Ruby:X" becomes "X".
        final String s = psiElement.toString();
        if (s.startsWith("Ruby:")) {
            return s.substring(5);
        }
        return s;
    }

    @NotNull
    public String getDescriptiveName(@NotNull final PsiElement element) {
        if (element instanceof RMethod) {
            // Methods get a name from the method presentation formatter rather than from their
            // presentation text.
            return RMethodPresentationUtil.formatName((RMethod) element, 4353);
        } else if (element instanceof RAssoc) {
            // For an assoc, the key's text serves as the name.
            return ((RAssoc)element).getKeyText();
        }
        return getNodeText(element, false);
    }

    @NotNull
    public String getNodeText(@NotNull final PsiElement element, final boolean useFullName) {
        // The cast is unchecked, so callers must pass an RPsiElement.
        final ItemPresentation presentation = ((RPsiElement) element).getPresentation();
        // A missing presentation, or a null presentable text, gives an empty string.
        return Optional.ofNullable(presentation).map(ItemPresentation::getPresentableText).orElse("");
    }
}
