/*
 * Offers and resolves the symbols passed as an association's inverse-of target. The class named by
 * the call's first argument is resolved through a dependency, and its associations are read with
 * the module's associations parser. Completion lists each of that class's associations that point
 * back to the class enclosing the call. Resolving the argument returns that enclosing class
 * itself.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;

import icons.RubyIcons;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.associations.AssociationFactory;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsParser;
import org.jetbrains.plugins.ruby.rails.associations.RailsAssociationFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ResolvingParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class InverseOfRefParam extends ParamDefBase {
    private final ResolvingParamDependency modelClassRefDependency;
    private final AssociationFactory myFactory = RailsAssociationFactory.getInstance();

    public InverseOfRefParam() {
        // Index 0 makes the dependency read the call's first argument, resolved to a PSI element.
        modelClassRefDependency = new ResolvingParamDependency(0);
    }

    @Override
    public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
        final PsiElement associationClass = modelClassRefDependency.getValue(context);
        // An unresolved first argument, or one that resolves to something other than a class,
        // yields no variants.
        if (!(associationClass instanceof RClass)) {
            return;
        }
        final RClass containerClass = resolveContainerClass(context);
        // A call outside any class body has no container to match against, so nothing is offered.
        if(containerClass == null) return;
        // The parser comes from the module of the associated class, not of the call, so the
        // associations are the ones that module sees.
        final AssociationsParser associationParser =
            AssociationsParser.getInstance(ModuleUtilCore.findModuleForPsiElement(associationClass));
        final AssociatedItem model = myFactory.createAssociatedItem((RClass)associationClass);
        Set<Association> associations = associationParser.getAllAssociations(model);
        for (Association association : associations) {
            for (AssociatedItem resolvedModel : association.getResolvedItems()) {
                // Matching is by fully qualified name: inside class Post with first argument
                // Comment, Comment's association post that resolves to Post is offered as the
                // symbol :post. One lookup item is emitted per matching resolved item.
                if (resolvedModel.getFQN().equals(containerClass.getFQN())) {
                    elementsConsumer.consume(createLookupItem(context, association.getName(), 
                        LookupItemType.Symbol, RubyIcons.Rails.ProjectView.AssocColumn));
                }
            }
        }
    }

    @Override
    @Nullable
    public PsiElement resolveReference(@NotNull final RubyCallArgumentContext context) {
        return resolveContainerClass(context);
    }

    @Nullable
    private static RClass resolveContainerClass(final RubyCallArgumentContext context) {
        // Returns the nearest RClass ancestor of the call, or null when the call is at top level.
        final RCall contextElement = context.getCall();
        return PsiTreeUtil.getParentOfType(contextElement, RClass.class);
    }
}
