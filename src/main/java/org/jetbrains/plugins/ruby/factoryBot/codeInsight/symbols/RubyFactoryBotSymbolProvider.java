/*
 * Gives the FactoryBot and FactoryGirl syntax methods precise return types for Ruby type
 * inference. findSymbol first filters by short name, then resolves the real method through the
 * anchor's hierarchy. It picks a return type from the FQN group that the resolved symbol belongs
 * to. The original symbol is wrapped so that only its type changes. Instance types come from the
 * first call argument, looked up as a factory name; hash results are Symbol-keyed hashes, and list
 * or pair variants wrap either type in an array.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols.fqn.RubyFactoryBotFqns;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.factoryGirl.codeInsight.symbols.fqn.RubyFactoryGirlFqns;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotSymbolProvider extends RubySymbolProviderBase {

    
  /**
   * Methods whose result is a single attribute hash.
   */
  private static final List<FQN> HASH_FQNS = Arrays.asList(
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR,
      RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS_ATTRIBUTES_FOR
  );

  /**
   * List and pair variants, typed as an array of attribute hashes.
   */
  private static final List<FQN> ARRAY_OF_HASH_FQNS = Arrays.asList(
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR_LIST,
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR_PAIR,
      RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS_ATTRIBUTES_FOR_LIST
  );

  /**
   * Methods whose result is one instance of the named factory's class.
   */
  private static final List<FQN> INSTANCE_FQNS = Arrays.asList(
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_BUILD,
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED,
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_CREATE,
      RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS_BUILD,
      RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS_BUILD_STUBBED,
      RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS_CREATE
  );

  /**
   * List and pair variants, typed as an array of factory instances.
   */
  private static final List<FQN> ARRAY_OF_INSTANCE_FQNS = Arrays.asList(
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_BUILD_LIST,
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_BUILD_PAIR,
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED_LIST,
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED_PAIR,
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_CREATE_LIST,
      RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS_CREATE_PAIR,
      RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS_BUILD_LIST,
      RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS_BUILD_STUBBED_LIST,
      RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS_CREATE_LIST
  );

  /**
   * Union of all four groups, used only to derive the short-name filter.
   */
  private static final List<FQN> FQNS = ContainerUtil.concat(
      HASH_FQNS,
      ARRAY_OF_HASH_FQNS,
      INSTANCE_FQNS,
      ARRAY_OF_INSTANCE_FQNS
  );

  // Short names used as a cheap pre-filter before resolving the real symbol
  private static final List<String> FQN_SHORT_NAMES = ContainerUtil.map(FQNS, FQN::getShortName);

  @Nullable
  @Override
  public Symbol findSymbol(@NotNull final Symbol anchor,
                           @NotNull final FQN fqn,
                           @NotNull final TypeSet types,
                           @Nullable final PsiElement invocationPoint) {
    // A short-name match alone proves nothing, because any class may define `create`; the exact
    // check against the nested FQN happens below.
    if (!FQN_SHORT_NAMES.contains(fqn.getShortName())) return null;
    // The instance branches read the call's arguments, so the casts to RCall further down depend
    // on this check.
    if (!(invocationPoint instanceof RCall)) return null;

    // Looks the name up from the anchor, so the result is whichever method the receiver's
    // hierarchy really defines.
    final Symbol originalSymbol = SymbolUtil.lookupSymbolInHierarchy(anchor, fqn.getShortName(), types, invocationPoint);

    if (originalSymbol == null) return null;

    final Project project = anchor.getProject();

    // Comparing the full nested FQN means an unrelated method with a matching short name reaches
    // the final null, leaving normal resolution untouched.
    final FQN fqnWithNesting = originalSymbol.getFQNWithNesting();
    if (HASH_FQNS.contains(fqnWithNesting)) {
      return createTypedSymbol(originalSymbol, getHashType(project));
    }
    if (ARRAY_OF_HASH_FQNS.contains(fqnWithNesting)) {
      return createTypedSymbol(originalSymbol, RTypeFactory.createArrayType(project, getHashType(project)));
    }
    if (INSTANCE_FQNS.contains(fqnWithNesting)) {
      // For `create(:user)`, the first argument evaluates to "user", and the return type becomes
      // that factory's instance symbol.
      final RType instanceType = getFactoryInstanceType(project, (RCall)invocationPoint);
      return createTypedSymbol(originalSymbol, instanceType);
    }
    if (ARRAY_OF_INSTANCE_FQNS.contains(fqnWithNesting)) {
      final RType instanceType = getFactoryInstanceType(project, (RCall)invocationPoint);
      return createTypedSymbol(originalSymbol, RTypeFactory.createArrayType(project, instanceType));
    }

    return null;
  }

  /**
   * Returns null when the original has no PSI element, and findSymbol then returns null as well.
   */
  @Nullable
  private static Symbol createTypedSymbol(@NotNull final Symbol originalSymbol, @NotNull final RType type) {
    final PsiElement psiElement = originalSymbol.getPsiElement();

    if (psiElement == null) return null;

    // Keeps the original element, name, kind, parent and icon, and overrides only the type.
    return new TypedPsiElementSymbol<PsiElement>(
        originalSymbol.getPsiElement(),
        originalSymbol.getName(),
        originalSymbol.getType(),
        originalSymbol.getParentSymbol()
    ) {
      @Nullable
      @Override
      public Icon getExplicitIcon() {
        return originalSymbol.getExplicitIcon();
      }

      @NotNull
      @Override
      public RType getType(final @NotNull Context context) {
        return type;
      }
    };
  }

  @NotNull
  private static RType getFactoryInstanceType(@NotNull final Project project, @NotNull final RCall rCall) {
    // An empty argument list or a first argument that is not a string or symbol literal yields
    // null, and thus the empty type.
    final String factoryName = RubyInterpretUtil.evaluateStringOrSymbolElement(
        ContainerUtil.getFirstItem(rCall.getArguments())
    );

    if (factoryName == null) return REmptyType.INSTANCE;

    final RubyFactoryBotFactory factory = RubyFactoryBotFactory.findByName(project, factoryName, rCall.getResolveScope());
    final Symbol instanceSymbol = factory.getInstanceSymbol();

    // A factory without an instance symbol also falls back to the empty type rather than failing.
    if (instanceSymbol == null) return REmptyType.INSTANCE;

    return new RSymbolTypeImpl(instanceSymbol);
  }

  @NotNull
  private static RType getHashType(@NotNull final Project project) {
    // Keys are typed as Ruby Symbol; the value type is left empty because attribute values vary.
    return RTypeFactory.createHashType(
        project,
        RTypeFactory.createSymbolType(project),
        REmptyType.INSTANCE
    );
  }
}
