package org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes;

import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols.fqn.RubyFactoryBotFqns;
import org.jetbrains.plugins.ruby.factoryGirl.codeInsight.symbols.fqn.RubyFactoryGirlFqns;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

/**
 * Registers the factory_bot (and factory_girl) DSL: the <code>define</code> and <code>modify</code>
 * blocks of both gems, and the factory, sequence and trait calls made inside them.
 */
public final class RubyFactoryBotCallTypeProvider implements RubyCallTypeProvider {
  public static final RubyFactoryBotQualifiedCallType FACTORY_BOT_DEFINE =
    new RubyFactoryBotQualifiedCallType(RubyFactoryBotFqns.FACTORY_BOT_DEFINE, RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_DEFAULT_DSL);
  public static final RubyFactoryBotQualifiedCallType FACTORY_BOT_MODIFY =
    new RubyFactoryBotQualifiedCallType(RubyFactoryBotFqns.FACTORY_BOT_MODIFY, RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_DEFAULT_MODIFY_DSL);
  public static final RubyFactoryBotQualifiedCallType FACTORY_GIRL_DEFINE =
    new RubyFactoryBotQualifiedCallType(RubyFactoryGirlFqns.FACTORY_GIRL_DEFINE, RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_DEFAULT_DSL);
  public static final RubyFactoryBotQualifiedCallType FACTORY_GIRL_MODIFY =
    new RubyFactoryBotQualifiedCallType(RubyFactoryGirlFqns.FACTORY_GIRL_MODIFY, RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_DEFAULT_MODIFY_DSL);

  public static final RubyFactoryBotFactoryCallType FACTORY = new RubyFactoryBotFactoryCallType();
  public static final RubyFactoryBotSequenceCallType SEQUENCE = new RubyFactoryBotSequenceCallType();
  public static final RubyFactoryBotTraitCallType TRAIT = new RubyFactoryBotTraitCallType();

  /**
   * Only define blocks; inside a modify block isInFactoryBotDefineBlockCall is false.
   */
  private static final List<RubyCallType<?>> DEFINE_CALL_TYPES = Arrays.asList(FACTORY_BOT_DEFINE, FACTORY_GIRL_DEFINE);
  private static final List<RubyCallType<?>> DEFINE_OR_MODIFY_CALL_TYPES =
    Arrays.asList(FACTORY_BOT_DEFINE, FACTORY_BOT_MODIFY, FACTORY_GIRL_DEFINE, FACTORY_GIRL_MODIFY);

  @Override
  public void registerCallTypes(@NotNull RubyCallTypeRegistry registry) {
    registry.registerCallTypes(FACTORY_BOT_DEFINE, FACTORY_BOT_MODIFY, FACTORY_GIRL_DEFINE, FACTORY_GIRL_MODIFY,
                               FACTORY, SEQUENCE, TRAIT);
  }

  /**
   * True when some block around the element is a <code>FactoryBot.define</code> (or FactoryGirl)
   * block.
   */
  public static boolean isInFactoryBotDefineBlockCall(@NotNull PsiElement element) {
    return getDefineOrModifyBlockCall(element, DEFINE_CALL_TYPES) != null;
  }

  /**
   * True when some block around the element is a define or a modify block of either gem.
   */
  public static boolean isInFactoryBotDefineOrModifyBlockCall(@NotNull PsiElement element) {
    return getDefineOrModifyBlockCall(element, DEFINE_OR_MODIFY_CALL_TYPES) != null;
  }

  /**
   * The context that the block of a factory or trait call is evaluated in: the definition proxy of
   * the gem whose define or modify block holds the call; FQN.INVALID outside such a block.
   */
  public static @NotNull FQN getScopeContextFqn(@NotNull RPossibleCall call) {
    final RBlockCall blockCall = getDefineOrModifyBlockCall(call, DEFINE_OR_MODIFY_CALL_TYPES);
    // Outside every define or modify block the result is FQN.INVALID, never null.
    if (blockCall == null) return FQN.INVALID;

    final RubyCallType<?> callType = blockCall.getCallType();
    // Blocks of the factory_girl gem map to its own proxy; both factory_bot blocks map to the
    // factory_bot proxy.
    return callType == FACTORY_GIRL_DEFINE || callType == FACTORY_GIRL_MODIFY
           ? RubyFactoryGirlFqns.FACTORY_GIRL_DEFINITION_PROXY
           : RubyFactoryBotFqns.FACTORY_BOT_DEFINITION_PROXY;
  }

  private static @Nullable RBlockCall getDefineOrModifyBlockCall(@NotNull PsiElement element, @NotNull List<RubyCallType<?>> callTypes) {
    // Walks outward from the nearest block, and the first block of a listed type wins. From inside
    // "trait :admin do" within "factory :user do" within "FactoryBot.define do", it passes the
    // trait and factory blocks and stops at define.
    RBlockCall blockCall = RubyPsiUtil.getContainingRBlockCall(element);
    // The loop ends only if passing a block call yields the block around it rather than the same
    // one.
    while (blockCall != null && !callTypes.contains(blockCall.getCallType())) {
      blockCall = RubyPsiUtil.getContainingRBlockCall(blockCall);
    }
    return blockCall;
  }
}
