/*
 * Represents a factory bot model, named by its main name or by one of its aliases, as a fake PSI
 * element bound to the model's defining call. The icon, type name and location are all taken from
 * the presentation utility using that call. Renaming edits the real name or alias element inside
 * the call, then wraps the rebuilt call in a new fake element. Deleting removes either the whole
 * definition or a single alias.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.util.RubyFactoryBotPsiUtil;
import org.jetbrains.plugins.ruby.factoryBot.psi.presentation.RubyFactoryBotPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotModelFakePsiElement extends ArgumentFakePsiElement {

  public RubyFactoryBotModelFakePsiElement(@NotNull RCall call, @NotNull String name) {
    super(call, name);
  }

  @Override
  public void delete() {
    final RCall modelCall = getCall();
    // A main-name element deletes the whole definition: the block call wrapping the model call if
    // one exists, else the bare call.
    if (!isAlias()) {
      ObjectUtils.coalesce(RBlockCallNavigator.getByCall(modelCall), modelCall).delete();
    }
    else {
      // Deleting an alias removes only that alias's own element.
      final PsiElement alias = getNavigationElement();
      alias.delete();
      // Once the last alias is gone, the aliases option pair is deleted too, so the call keeps no
      // empty option.
      if (RubyFactoryBotPsiUtil.getModelAliasElements(modelCall).isEmpty()) {
        final RAssoc expression = RubyFactoryBotPsiUtil.getModelAliasesAssocElement(modelCall);
        if (expression != null) {
          expression.delete();
        }
      }
    }
  }

  @Override
  public @Nullable Icon getIcon() {
    return RubyFactoryBotPresentationUtil.getModelIcon(getCall(), getNavigationElement());
  }

  @Override
  public @Nullable String getTypeName() {
    return RubyFactoryBotPresentationUtil.getModelTypeString(getCall());
  }

  @Override
  public @NotNull String getLocationString() {
    return RubyFactoryBotPresentationUtil.getModelLocationString(getCall());
  }

  public boolean isAlias() {
    // True only when the name is listed in the call's aliases option.
    return RubyFactoryBotModelCallType.getAliasesOption(getCall()).contains(myName);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    final RCall call = getCall();
    // The main name maps to the call's name element; any other name is looked up among the alias
    // elements, which may give null.
    return myName.equals(RubyFactoryBotModelCallType.getName(call))
           ? RubyFactoryBotPsiUtil.getModelNameElement(call)
           : RubyFactoryBotPsiUtil.getModelAliasElement(call, myName);
  }

  @Override
  public @Nullable PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    final PsiElement identifier = getNameIdentifier();
    // Returns null when the identifier is the call itself or is not a named element, a null
    // identifier included. Otherwise it renames the identifier and finds the call covering the
    // result. It then builds a fresh fake element under the new name, or returns null when no
    // covering call exists.
    return identifier == getCall() || !(identifier instanceof PsiNamedElement)
           ? null
           : ObjectUtils.doIfNotNull(RubyPsiUtil.getCoveringRCall(((PsiNamedElement)identifier).setName(newName)),
                                     newCall -> new RubyFactoryBotModelFakePsiElement(newCall, newName));
  }
}
