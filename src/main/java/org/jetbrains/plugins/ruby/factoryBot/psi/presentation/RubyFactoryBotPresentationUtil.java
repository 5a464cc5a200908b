package org.jetbrains.plugins.ruby.factoryBot.psi.presentation;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotFactoryCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotSequenceCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotTraitCallType;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.util.RubyFactoryBotPsiUtil;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * Icons, type names and locations of factory_bot models (factories, sequences, traits) for the
 * structure view, completion and the fake elements that stand for model names.
 */
public final class RubyFactoryBotPresentationUtil {
  private RubyFactoryBotPresentationUtil() {
  }

  public static @NotNull ItemPresentation getModelPresentation(@NotNull RPossibleCall call) {
    return new ItemPresentation() {
      @Override
      public @Nullable String getPresentableText() {
        return RubyFactoryBotModelCallType.getName(call);
      }

      @Override
      public @NotNull String getLocationString() {
        return getModelLocationString(call);
      }

      @Override
      public @Nullable Icon getIcon(boolean unused) {
        return getModelIcon(call, RubyFactoryBotPsiUtil.getModelNameElement(call));
      }
    };
  }

  /**
   * The icon of the model that the call declares; an alias icon when the element is one of the
   * call's aliases. Null for calls that declare no model.
   */
  public static @Nullable Icon getModelIcon(@NotNull RPossibleCall call, @Nullable PsiElement element) {
    final RubyCallType<?> callType = call.getCallType();
    final boolean isAlias = element != null && RubyFactoryBotPsiUtil.getModelAliasElements(call).contains(element);
    if (callType instanceof RubyFactoryBotFactoryCallType) {
      return isAlias ? RubyIcons.FactoryBot.AliasFactory : RubyIcons.FactoryBot.Factory;
    }
    if (callType instanceof RubyFactoryBotSequenceCallType) {
      return isAlias ? RubyIcons.FactoryBot.AliasSequence : RubyIcons.FactoryBot.Sequence;
    }
    if (callType instanceof RubyFactoryBotTraitCallType) {
      return getTraitIcon();
    }
    return null;
  }

  /**
   * "factory", "sequence" or "trait"; null for calls that declare no model.
   */
  public static @Nullable String getModelTypeString(@NotNull RPossibleCall call) {
    final RubyCallType<?> callType = call.getCallType();
    if (callType instanceof RubyFactoryBotFactoryCallType) return RBundle.message("ruby.factoryBot.presentation.factory.type");
    if (callType instanceof RubyFactoryBotSequenceCallType) return RBundle.message("ruby.factoryBot.presentation.sequence.type");
    if (callType instanceof RubyFactoryBotTraitCallType) return RBundle.message("ruby.factoryBot.presentation.trait.type");
    return null;
  }

  /**
   * The file that declares the model.
   */
  public static @NotNull String getModelLocationString(@NotNull RPossibleCall call) {
    return RContainerPresentationUtil.getLocation(call);
  }

  public static @NotNull Icon getTraitIcon() {
    return RubyIcons.FactoryBot.Trait;
  }

  public static @NotNull Icon getFactoryIcon(@NotNull RubyFactoryBotFactory factory) {
    return factory.isAlias() ? RubyIcons.FactoryBot.AliasFactory : RubyIcons.FactoryBot.Factory;
  }
}
