/*
 * Maps Action Mailbox route arguments to mailbox classes. Resolution turns the argument text into
 * a class name ending in Mailbox, finds that constant, and accepts it only if it inherits
 * ActionMailbox::Base and is not ApplicationMailbox. Completion walks the symbols that override
 * ActionMailbox::Base and turns each class name back into an underscored symbol. Single resolution
 * succeeds only when exactly one declaration is found.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsMailbox;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class MailboxRefParam extends ParamDefBase {
    @Override
    @NotNull
    public List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
        PsiElement invocationPoint = context.getArgumentElement();
        // The argument text is camel-cased and suffixed, so an argument whose camel case is
        // Replies looks up the class RepliesMailbox.
        FQN name = FQN.of(NamingConventions.toCamelCase(elementText(context)) + "Mailbox");
        Symbol symbol = SymbolUtil.findConstantByFQN(context.getProject(), Type.CLASS, name, invocationPoint);
        if (symbol != null && isMailbox(symbol, invocationPoint)) {
            // Every declaration of the class is returned, so a class opened in several places
            // yields several targets.
            return new ArrayList<>(symbol.getAllDeclarations(invocationPoint));
        }
        return Collections.emptyList();
    }

    @Override
    public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
        Symbol actionMailboxBaseSymbol = SymbolUtil.findConstantByFQN(context.getProject(), FQN.of("ActionMailbox::Base"),
            context.getArgumentElement());
        // If the base class is not known to the project, no mailbox can be recognised, so
        // completion stops.
        if (actionMailboxBaseSymbol == null) {
            return;
        }

        Collection<? extends Symbol> children = RubyOverrideImplementUtil.getOverridingSymbols(actionMailboxBaseSymbol);
        for (Symbol child : children) {
            // ApplicationMailbox and symbols without a valid nested FQN are skipped.
            if (!isApplicationMailbox(child) && child.getFQNWithNesting() != FQN.INVALID) {
                String className = child.getFQNWithNesting().getFullPath();
                // The Mailbox suffix is stripped before underscoring, so RepliesMailbox is offered
                // from the Replies part.
                StringBuilder sb = new StringBuilder(NamingConventions.toUnderscoreCase(StringUtils.removeEnd(className, "Mailbox")));
                // nested mailbox names are quoted to form a valid symbol
                if (child.getFQNWithNesting().asList().size() > 1) sb.insert(0, "'").append("'");
                elementsConsumer.consume(createLookupItem(context, sb.toString(), LookupItemType.Symbol, null));
            }
        }
    }

    @Nullable
    @Override
    public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
        // ContainerUtil.getOnlyItem gives null unless the list holds exactly one element, so
        // several declarations leave the reference unresolved here.
        return ContainerUtil.getOnlyItem(multiResolve(context));
    }

    private static boolean isMailbox(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
        // Inheritance is checked from the invocation point, and the application-wide base class is
        // rejected even though it inherits the base.
        return SymbolHierarchy.isInheritor(symbol, RailsMailbox.ACTION_MAILBOX_BASE_FQN, invocationPoint) && !isApplicationMailbox(symbol);
    }

    private static boolean isApplicationMailbox(@NotNull Symbol symbol) {
        return symbol.getFQNWithNesting().equals(RailsMailbox.APPLICATION_MAILBOX_FQN);
    }
}
