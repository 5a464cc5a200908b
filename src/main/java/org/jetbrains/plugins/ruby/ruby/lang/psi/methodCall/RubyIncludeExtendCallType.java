/*
 * Describes Ruby `include`, `prepend` and `extend` calls. It turns a call's arguments into a list
 * of FQNs, and at stub-indexing time records them in inheritance indexes under the module that
 * receives them. The receiver is found from one of three sources, tried in order: a block-call
 * extension provider, an enclosing `included`/`extended` hook method, or the stub's own namespace.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyIncludedExtendedFQNIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceDependencyIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCodeBlockStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStub;

public class RubyIncludeExtendCallType extends FQNCallType {
  /**
   * Method short names whose bodies count as included/extended hooks in
   * getReceiverFromContainingMethod.
   */
  private static final Set<String> INCLUDED_EXTENDED_NAMES = ContainerUtil.set("included", "extended");

  public RubyIncludeExtendCallType(@NonNls String commandName) {
    super(commandName);
    withIcon(AllIcons.Nodes.Include);
  }

  @Override
  public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
    // Identity comparison against the shared constant tells whether this instance is the `extend`
    // call type.
    indexIncludeExtend(stub, sink, this == RubyIncludeExtendCallTypes.EXTEND_CALL);
  }

  @NotNull
  @Override
  public List<FQN> getCallData(@NotNull RPossibleCall call) {
    // A receiverless, single-argument call inside a code block whose parent container is the file
    // yields no data, so nothing gets indexed for it.
    if (isTopLevelCallInRBlockCall(call)) {
      return Collections.emptyList();
    }
    return call.getArguments().stream()
            .map(element -> {
              // Anonymous defining block calls contribute their nested FQN; every other argument
              // is turned into a path by RNameUtilCore.
              if (element instanceof RBlockCall && ((RBlockCall)element).getCallType() instanceof AnonymousDefiningCallType) {
                return ((RBlockCall)element).getFQNWithNesting();
              }
              else {
                return RNameUtilCore.getPath(element);
              }
            })
            .collect(Collectors.toList());
  }

  static void indexIncludeExtend(RPossibleCallStub<?> stub, IndexSink sink, boolean isExtend) {
    // The data is the FQN list from getCallData stored in the stub; an empty list means nothing is
    // indexed at all.
    List<FQN> data = stub.getCallData().getData((RubyIncludeExtendCallType)stub.getCallData().getCallType());
    if (data.size() == 0) return;

    // Short names go to the inheritance index only for plain call stubs, not for other
    // possible-call stubs.
    if (stub instanceof RCallStub) {
      for (FQN fqn : data) {
        sink.occurrence(RubyInheritanceIndex.KEY, fqn.getShortName());
      }
    }

    FQN receiver = getIncludeExtendReceiver(stub);
    //bind included / extended hook
    if (receiver.getCallerFQN().getShortName().equals("$$HOOK$$")) {
      RubyIncludedExtendedFQNIndex.sink(receiver, sink);
      return;
    }

    // With no receiver found, the caller part of the command's FQN is used, and calls whose direct
    // parent is a method stub are not indexed.
    if (receiver == FQN.INVALID) {
      receiver = FQN.Builder.fromString(stub.getCommand()).getCallerFQN();

      StubElement<?> directParentContainer = stub.getParentStub();

      if (directParentContainer instanceof RMethodStub) {
        return;
      }

      FQN parentFQN = RStubNamespaceElement.getFQNForStub(stub, "");

      // If the parent namespace path already ends with the receiver path, the parent is used as
      // is; otherwise the receiver is appended to it, so an unqualified call lands on the
      // enclosing namespace.
      if (receiver == FQN.INVALID || !parentFQN.getFullPath().endsWith(receiver.getFullPath())) {
        receiver = FQN.Builder.concat(parentFQN, receiver);
      }
      else {
        receiver = parentFQN;
      }
    }

    // The receiver goes into the resolution index, and each included module's full path into the
    // dependency index.
    RubyInheritanceResolutionIndex.sink(receiver, sink);

    for (FQN includedFQN : data) {
      sink.occurrence(RubyInheritanceDependencyIndex.KEY, includedFQN.getFullPath());
    }
  }

  /**
   * Returns FQN.INVALID when neither a block-call provider nor the containing-method rule gives a
   * receiver.
   */
  @NotNull
  static FQN getIncludeExtendReceiver(@NotNull RPossibleCallStub<?> callStub) {

    // Applies only when the call sits directly in a code block that belongs to a block call; the
    // block command is "receiver.command", or just the command when there is no receiver.
    if (callStub.getParentStub() instanceof RCodeBlockStub) {
      RCodeBlockStub codeBlockStub = (RCodeBlockStub)callStub.getParentStub();
      if (codeBlockStub.getParentStub() instanceof RBlockCallStub) {
        RBlockCallStub blockCallStub = (RBlockCallStub)codeBlockStub.getParentStub();

        String blockCallCommand = blockCallStub.getReferenceReceiver() == null ?
                                  blockCallStub.getCommandName() :
                                  blockCallStub.getReferenceReceiver() + "." + blockCallStub.getCommandName();

        // Providers are asked in extension order, and the first non-null FQN wins.
        FQN fqnFromProvider = RubyIncludeExtendReceiverFqnProvider.getReceiverFqnInBlockCall(blockCallCommand,
                                                                                             codeBlockStub.getParameterNames(),
                                                                                             callStub.getCommand(),
                                                                                             RubyCallTypes.isIncludeCall((RPossibleCall)callStub.getPsi()));
        if (fqnFromProvider != null) {
          return fqnFromProvider;
        }
      }
    }

    FQN fqnFromProvider = getReceiverFromContainingMethod(callStub, callStub.getCommand());

    if (fqnFromProvider != null) {
      return fqnFromProvider;
    }

    return FQN.INVALID;
  }

  /**
   * Inside a singleton `included`/`extended` method with exactly one parameter, a command like
   * `base.extend` whose first part equals that parameter maps to the method's FQN two caller
   * levels up, plus the delegate hook and the method name. Outside any method, an INCLUDED_DO
   * block call maps to its namespace under the hook marker. Otherwise it returns null.
   */
  @Nullable
  public static FQN getReceiverFromContainingMethod(@NotNull RStubElement<?> callStub, @NotNull final String command) {
    RMethod method = RubyPsiUtil.getContainingRMethod(callStub.getPsi());
    if (method != null) {
      FQN methodQualifiedName = method.getFQNWithNesting();
      List<String> methodArgs = method.getArgumentInfos().stream().map(ArgumentInfo::getName).collect(Collectors.toList());
      List<String> callComponents = StringUtil.split(command, ".");
      // callComponents must have exactly two parts, so `base.extend` matches but `a.b.extend` does
      // not.
      if (INCLUDED_EXTENDED_NAMES.contains(methodQualifiedName.getShortName()) &&
          RObjectClass.isSingletonFQN(methodQualifiedName) &&
          methodArgs.size() == 1 &&
          callComponents.size() == 2 &&
          methodArgs.get(0).equals(callComponents.get(0))){

        return FQN.Builder.concat(FQN.Builder.concat(methodQualifiedName.getCallerFQN().getCallerFQN(), RubyIncludedExtendedFQNIndex.DELEGATE_HOOK_FQN), methodQualifiedName.getShortName());
      }
    }
    else if (callStub instanceof RBlockCallStub && command.equals(RubyCallTypes.INCLUDED_DO.getCommandName())) {
      return FQN.Builder.concat(RStubNamespaceElement.getFQNForStub(callStub, "$$HOOK$$"), RubyCallTypes.INCLUDED_DO.getCommandName());
    }

    return null;
  }

  private static boolean isTopLevelCallInRBlockCall(@NotNull RPossibleCall call) {
    // Takes the nearest ControlFlowHolder ancestor to decide whether the call is inside a code
    // block.
    ControlFlowHolder statement = PsiTreeUtil.getParentOfType(call, ControlFlowHolder.class);
    return statement instanceof RCodeBlock && call.getReceiver() == null && call.getParentContainer() instanceof RFile && call.getArguments().size() == 1;
  }
}
