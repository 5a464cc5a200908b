/*
 * Supplies synthetic members for method_missing on the FactoryBot and FactoryGirl definition
 * proxies, so attribute and trait names written inside a factory block can be resolved and
 * completed. When the holder's FQN matches, getDelegateSymbol returns an anonymous synthetic
 * symbol. Its processChildren first lists the field readers of the model behind the enclosing
 * factory, found through the block call's name, and then every trait name in scope, wrapping each
 * one as an entity symbol. If the processor returns false during either pass, processing ends
 * there.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols.fqn.RubyFactoryBotFqns;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols.structure.RubyFactoryBotEntitySymbol;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotModelBase;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotModelUtil;
import org.jetbrains.plugins.ruby.factoryGirl.codeInsight.symbols.fqn.RubyFactoryGirlFqns;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.MethodMissingProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SyntheticMethodMissingSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public final class RubyFactoryBotMethodMissingProvider implements MethodMissingProvider {

    /**
     * Both proxy class names are matched, so factories written for either library style get the
     * same members.
     */
    private final static List<FQN> FQNS = Arrays.asList(
            RubyFactoryBotFqns.FACTORY_BOT_DEFINITION_PROXY,
            RubyFactoryGirlFqns.FACTORY_GIRL_DEFINITION_PROXY
    );

    @Override
    public @Nullable Symbol getDelegateSymbol(@NotNull Symbol methodMissingHolder, @NotNull Symbol originalSymbol) {
        final FQN methodMissingHolderFqn = methodMissingHolder.getFQNWithNesting();
        // Any other holder gets null, leaving its method_missing to other providers.
        if (FQNS.contains(methodMissingHolderFqn)) {
            return getFactoryBotDefinitionProxyDelegateSymbol(methodMissingHolder, originalSymbol);
        }

        return null;
    }

    private static @NotNull Symbol getFactoryBotDefinitionProxyDelegateSymbol(@NotNull Symbol methodMissingHolder, @NotNull Symbol originalSymbol) {
        final Project project = originalSymbol.getProject();

        // Members are not stored; they are rebuilt on each processChildren call from the
        // invocation point, so they follow the factory block being edited.
        return new SyntheticMethodMissingSymbol(project, methodMissingHolder) {
            @Override
            public boolean processChildren(@NotNull SymbolPsiProcessor processor, @Nullable PsiElement invocationPoint) {
                // Null when there is no enclosing block call, the call gives no factory name, or
                // no factory with that name exists; the attribute pass is then skipped and only
                // traits are offered.
                final Symbol instanceSymbol = RubyFactoryBotMethodMissingProvider.getInstanceSymbol(project, invocationPoint);
                if (instanceSymbol != null) {
                    final boolean continueProcessing = SymbolUtil.processMembers(
                            instanceSymbol,
                            Symbol.Filter.byType(Type.FIELD_READER),
                            invocationPoint,
                            item -> {
                                final Symbol member = item;
                                final String name = member.getName();
                                // An unnamed member is skipped, but iteration continues.
                                if (name == null) {
                                    return true;
                                }

                                final Symbol attributeSymbol = RubyFactoryBotEntitySymbol.forEntity(
                                        name,
                                        methodMissingHolder,
                                        member.getAllDeclarations(invocationPoint)
                                );

                                // A member for which no entity symbol could be built is skipped;
                                // otherwise the processor's answer decides whether to go on.
                                return attributeSymbol == null || processor.process(attributeSymbol);
                            }
                    );
                    // The processor asked to stop while attributes were listed, so traits are not
                    // visited at all.
                    if (!continueProcessing) {
                        return false;
                    }
                }

                // Without an invocation point the trait search falls back to the whole project and
                // its libraries.
                final GlobalSearchScope searchScope = invocationPoint != null ? invocationPoint.getResolveScope() : GlobalSearchScope.allScope(project);
                return RubyFactoryBotModelUtil.processTraitsByName(project, searchScope, (name, traits) -> {
                    ProgressManager.checkCanceled();

                    // All traits sharing one name merge into a single symbol that carries every
                    // declaration. Each trait is cast to RubyFactoryBotModelBase to read its
                    // declarations.
                    final List<? extends PsiElement> declarations = ContainerUtil.flatten(
                            ContainerUtil.map(traits, t -> ((RubyFactoryBotModelBase) t).getDeclarations())
                    );
                    final Symbol symbol = RubyFactoryBotEntitySymbol.forEntity(name, methodMissingHolder, declarations);
                    return symbol == null || processor.process(symbol);
                });
            }
        };
    }

    private static @Nullable Symbol getInstanceSymbol(@NotNull Project project,
                                                      @Nullable PsiElement invocationPoint) {
        // Chain: the block call enclosing the invocation point, the factory name taken from that
        // call, the factory of that name in scope, and finally its instance symbol. Any step that
        // yields null makes the whole result null.
        return Optional.ofNullable(RubyPsiUtil.getContainingRBlockCall(invocationPoint))
                .map(RubyFactoryBotModelCallType::getName)
                .map(name -> {
                    final GlobalSearchScope searchScope = invocationPoint != null ? invocationPoint.getResolveScope() : GlobalSearchScope.allScope(project);
                    return RubyFactoryBotFactory.findByName(project, name, searchScope);
                })
                .map(RubyFactoryBotFactory::getInstanceSymbol)
                .orElse(null);
    }
}
