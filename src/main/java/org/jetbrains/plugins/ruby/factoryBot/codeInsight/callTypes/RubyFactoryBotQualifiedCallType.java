/*
 * Describes a receiver-qualified FactoryBot DSL command as a class/module-like call. The
 * constructor passes the command's short name and the scope-context string to the base class.
 * Matching adds a receiver check on top of the base class, and every matching call reports the
 * same fixed scope context. Calls appear in the structure view under the short name with a folder
 * icon.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.CallTypeWithStructurePresentation;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.ClassModuleCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * A type for <code>FactoryBot</code> or similar factory_bot compatible gem DSL calls.
 */
public final class RubyFactoryBotQualifiedCallType extends ClassModuleCallType implements CallTypeWithStructurePresentation {
  /**
   * Full command FQN; its short name is the call name and its caller FQN is the required receiver.
   */
  private final FQN myCommandFqn;
  private final FQN myScopeContextFqn;

  public RubyFactoryBotQualifiedCallType(@NotNull FQN commandFqn, @NotNull FQN scopeContextFqn) {
    super(commandFqn.getShortName(), scopeContextFqn.toString());
    myCommandFqn = commandFqn;
    myScopeContextFqn = scopeContextFqn;
  }

  @Override
  public @NotNull String getUniqueName() {
    // The full FQN is used as the unique name, so two commands that share a short name but have
    // different receivers stay distinct.
    return myCommandFqn.toString();
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    if (!super.isCompatible(possibleCall)) return false;

    // Beyond the base name check, the receiver must resolve to the caller part of the command FQN;
    // a bare call with the same short name fails here.
    return RubyCallTypeRegistry.hasReceiverWithFqn(possibleCall, myCommandFqn.getCallerFQN());
  }

  @Override
  public @NotNull List<FQN> getCallData(@NotNull RPossibleCall call) {
    // Every matching call yields the same one-element list, whatever its arguments are.
    return Collections.singletonList(myScopeContextFqn);
  }

  public @NotNull FQN getCallerFqn() {
    return myCommandFqn.getCallerFQN();
  }

  @Override
  public @NotNull ItemPresentation getPresentation(@NotNull RPossibleCall call) {
    return new ItemPresentation() {
      @Override
      public @NotNull String getPresentableText() {
        return myCommandFqn.getShortName();
      }

      @Override
      public @NotNull String getLocationString() {
        // The location is computed lazily for the captured call each time the presentation is
        // asked for it.
        return RContainerPresentationUtil.getLocation(call);
      }

      @Override
      public @NotNull Icon getIcon(boolean unused) {
        return AllIcons.Nodes.Folder;
      }
    };
  }
}
