/*
 * Shared base for FactoryBot models: a name plus the RCall declarations of that name. Declarations
 * are exposed as fake PSI elements created afresh on every call. The primary declaration prefers
 * one inside a FactoryBot define block.
 */
package org.jetbrains.plugins.ruby.factoryBot.model;

import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotCallTypeProvider;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.RubyFactoryBotModelFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public abstract class RubyFactoryBotModelBase {
  protected final String myName;
  protected final List<RCall> myDeclarations;

  RubyFactoryBotModelBase(final @NotNull String name, final @NotNull Collection<RCall> declarations) {
    myName = name;
    // The declarations are copied into a new list, so later changes to the caller's collection do
    // not change the model.
    myDeclarations = new ArrayList<>(declarations);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull List<RubyFactoryBotModelFakePsiElement> getDeclarations() {
    // Builds new wrappers on every call, all carrying this model's name rather than each call's
    // own argument.
    return ContainerUtil.map(myDeclarations, declaration -> new RubyFactoryBotModelFakePsiElement(declaration, myName));
  }

  @Nullable
  public RubyFactoryBotModelFakePsiElement getPrimaryDeclaration() {
    // Null when the model has no declarations.
    return ObjectUtils.doIfNotNull(getPrimaryDeclarationCall(), call -> new RubyFactoryBotModelFakePsiElement(call, myName));
  }

  // Prefers a declaration inside a FactoryBot define block, else the first one
  @Nullable
  protected RCall getPrimaryDeclarationCall() {
    // An empty declaration list makes both branches null, and callers treat that as having no
    // declaration.
    return myDeclarations.stream().filter(RubyFactoryBotCallTypeProvider::isInFactoryBotDefineBlockCall).findFirst()
      .orElse(ContainerUtil.getFirstItem(myDeclarations));
  }
}
