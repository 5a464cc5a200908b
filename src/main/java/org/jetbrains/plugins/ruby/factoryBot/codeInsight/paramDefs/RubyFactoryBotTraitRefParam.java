/*
 * Handles a call argument that names a FactoryBot trait. It turns the argument's string or symbol
 * value into trait declarations within the element's resolve scope, warns on literal names that
 * match nothing, and offers every known trait name as a symbol completion. multiResolve is the
 * shared core: inspectReference and resolveReference both go through it, so the resolution rule
 * lives in one place.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotModelUtil;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotTrait;
import org.jetbrains.plugins.ruby.factoryBot.psi.presentation.RubyFactoryBotPresentationUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefImplUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * ParamDef implementation for trait names (:trait_name references)
 *
 * Supports:
 * - Validation of trait references
 * - Auto-completion for available trait names
 */
public final class RubyFactoryBotTraitRefParam extends ParamDef {

    /**
     * Single shared instance; the private constructor keeps other code from creating more.
     */
    static final ParamDef INSTANCE = new RubyFactoryBotTraitRefParam();

    private RubyFactoryBotTraitRefParam() {
    }

    @Override
    public @NotNull InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
        final RPsiElement element = context.getArgumentElement();
        // Nothing resolved. Only a plain literal such as :admin is flagged as invalid; an argument
        // whose value cannot be worked out statically gets a "probably acceptable" result, since
        // its real name is unknown.
        if (multiResolve(context).isEmpty()) {
            if (RubyInterpretUtil.isSimpleStringOrSymbolElement(element)) {
                return InspectionResult.createWarningResult(element,
                        RBundle.message("ruby.factoryBot.paramDefs.traitRef.invalid.reference"));
            }

            return InspectionResult.createProbablyAcceptibleResult(element);
        }

        return InspectionResult.createOkResult(element);
    }

    @Override
    public @NotNull List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
        final PsiElement element = context.getArgumentElement();

        // Arguments that are not a string or symbol, or cannot be evaluated, give null here and so
        // resolve to nothing.
        final String name = RubyInterpretUtil.evaluateStringOrSymbolElement(element);
        if (name == null) {
            return Collections.emptyList();
        }

        // Every trait carrying this name contributes all its declarations, so a trait name defined
        // twice yields several targets.
        final List<RubyFactoryBotTrait> traits = RubyFactoryBotTrait.findAllByName(context.getProject(), name, element.getResolveScope());
        return traits.stream()
                .flatMap(t -> t.getDeclarations().stream())
                .collect(Collectors.toList());
    }

    @Override
    public void processAllVariants(@NotNull RubyCallArgumentContext context,
                                   @NotNull Consumer<LookupElement> elementsConsumer) {
        // Limit number of variants in code completion popup
        final AtomicInteger limit = new AtomicInteger(Registry.intValue("ide.completion.variant.limit", 1000));
        // A registry value of zero or below turns trait completion off entirely.
        if (limit.get() <= 0) {
            return;
        }

        final Project project = context.getProject();
        final RPsiElement element = context.getArgumentElement();

        RubyFactoryBotModelUtil.processTraitNames(project, element.getResolveScope(), name -> {
            ProgressManager.checkCanceled();

            // Every item shares the same tail text and icon; only the name differs.
            final String tailText = RBundle.message("ruby.factoryBot.presentation.trait.type");
            final Icon icon = RubyFactoryBotPresentationUtil.getTraitIcon();

            // Use Symbol literal type for trait names
            elementsConsumer.consume(ParamDefImplUtil.createSimpleLookupItem(
                    name,
                    tailText,
                    LookupItemType.Symbol,
                    element,
                    icon
            ));

            // Returning false stops the name walk. With the default of 1000 the counter reaches 0
            // on the 1000th name, so at most 1000 items are offered.
            return limit.decrementAndGet() > 0;
        });
    }

    @Override
    public @Nullable PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
        // Gives a target only when exactly one declaration resolved; zero or several declarations
        // give null.
        return ContainerUtil.getOnlyItem(multiResolve(context));
    }
}
