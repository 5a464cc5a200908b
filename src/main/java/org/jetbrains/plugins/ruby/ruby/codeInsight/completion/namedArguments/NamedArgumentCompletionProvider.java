/*
 * Offers keyword-argument names while completing inside a Ruby call's argument list.
 * addCompletions finds the enclosing call and resolves its method, which may be a Ruby method or a
 * documented method, to get the signature's ArgumentInfos. It then finds which argument holds the
 * caret and which keys are already written, and maps arguments to parameters through ArgMapping.
 * If the caret maps to a positional parameter of a Ruby method, the option keys declared for that
 * parameter are offered. Otherwise, when the position and the supplied simple arguments allow it,
 * unused KEYREQ and NAMED parameters are offered, each inserted through
 * RubyNamedArgumentInsertHandler.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion.namedArguments;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.Icon;

import kotlin.jvm.functions.Function1;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping.MappingRange;
import org.jetbrains.plugins.ruby.ruby.codeInsight.IncomingType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class NamedArgumentCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    // The caret's leaf sits inside the argument being typed, so its parent is treated as that
    // argument.
    final PsiElement argument = parameters.getPosition().getParent();
    if (argument == null) {
      return;
    }

    // The search starts above the argument's parent and is strict, so the argument itself is never
    // taken as the call; a null call gives null arguments below and ends completion.
    final RCall rCall = PsiTreeUtil.getParentOfType(argument.getParent(), RCall.class, true);

    final List<RPsiElement> argumentsElements = getRCallArgumentListElements(rCall);
    if (argumentsElements == null) {
      return;
    }
    // True when the caret is inside a hash-style list that is itself one of the call's direct
    // arguments, e.g. f(a, k: 1, <caret>); this decides how the current argument is classified in
    // getArgumentInfo.
    boolean isInsideAssocList = argumentsElements.contains(PsiTreeUtil.getParentOfType(argument, RAssocList.class));

    final PsiElement method = getRMethod(rCall);
    // Null when the command doesn't resolve, or resolves to something other than a Ruby method or
    // a documentation method with a signature.
    List<ArgumentInfo> argumentInfos = getArgumentInfos(method);

    if (argumentInfos == null) {
      return;
    }

    final Set<String> existingNames = new THashSet<>();
    final int currentArgumentIndex = calculateExistingNamesAndArgumentIndex(argument, argumentsElements, existingNames);

    // The position check maps the arguments as if the one being completed were absent, so a
    // half-typed name cannot occupy a parameter slot; remove(int) drops it by index.
    final List<RPsiElement> argumentsWithoutCompletion = new ArrayList<>(argumentsElements);
    argumentsWithoutCompletion.remove(currentArgumentIndex);

    final ArgumentInfo info = getArgumentInfo(argumentInfos, argumentsElements, currentArgumentIndex, isInsideAssocList);
    // When the caret maps to a positional parameter of a Ruby method, the option keys declared for
    // that parameter are offered: required options as KEYREQ, the rest as NAMED.
    if (info != null && info.getType().isPositional() && method instanceof RMethod) {
      StreamEx.of(((RMethod)method).getOptionInfos()).filter(optionInfo -> optionInfo.getArgumentName().equals(info.getName()))
        .forEach(optionInfo -> addCompletionIfNamedArgument(new ArgumentInfo(optionInfo.getOptionName(),
                                                                             optionInfo.isRequired()
                                                                             ? ArgumentInfo.Type.KEYREQ
                                                                             : ArgumentInfo.Type.NAMED), result));
    }
    
    // This branch needs a null or non-positional info while the one above needs a positional one,
    // so the two never both add names; keys already written as key: value are filtered out.
    if (canCompleteNamedArgument(argumentInfos, argumentsWithoutCompletion, currentArgumentIndex) &&
        (info == null || !info.getType().isPositional())) {
      argumentInfos.stream().filter(argumentInfo -> !existingNames.contains(argumentInfo.getName()))
        .forEach(argumentInfo -> addCompletionIfNamedArgument(argumentInfo, result));
    }
  }

  @Nullable
  private static ArgumentInfo getArgumentInfo(@NotNull List<ArgumentInfo> argumentInfos,
                                              @NotNull List<RPsiElement> arguments,
                                              int argumentNo,
                                              boolean isInsideAssocList) {
    // Builds one IncomingType per call argument. The argument under the caret is declared ASSOC on
    // its own, or NONE when it already sits inside an assoc list, so that ArgMapping can place it
    // as a possible keyword.
    final List<IncomingType> incomingTypes = IntStream.range(0, arguments.size())
      .mapToObj(index -> argumentNo != index
                         ? ArgMapping.getIncomingType(arguments.get(index))
                         : isInsideAssocList
                           ? IncomingType.NONE
                           : IncomingType.ASSOC)
      .collect(Collectors.toList());

    // Supplies key text to ArgMapping: written pairs give their key, while the argument being
    // completed gives its raw text.
    final Function1<Integer, String> getAssocText =
      index -> (index != argumentNo) ? ((RAssoc)arguments.get(index)).getKeyText() : arguments.get(index).getText();
    final Map<ArgumentInfo, ArgMapping.MappingRange> mapping =
      ArgMapping.get(argumentInfos, getAssocText, incomingTypes);
    // When the arguments cannot be mapped onto the signature, no parameter can be named for the
    // caret.
    if (mapping == null) return null;
    return ArgMapping.getArgumentInfoByIncomingArgumentNo(mapping, argumentNo);
  }

  /**
   * Fills existingNames with the key of every key: value argument, including the one under the
   * caret if it is a pair. Returns the index of the argument that contains the caret; if several
   * contain it, the last index wins, and the assert requires at least one.
   */
  private static int calculateExistingNamesAndArgumentIndex(@NotNull PsiElement argument,
                                                           @NotNull List<RPsiElement> argumentsElements,
                                                           @NotNull Set<String> existingNames) {
    int currentArgumentIndex = -1;
    for (int i = 0, size = argumentsElements.size(); i < size; i++) {
      PsiElement argumentElement = argumentsElements.get(i);
      if (argumentElement instanceof RAssoc) {
        existingNames.add(((RAssoc)argumentElement).getKeyText());
      }
      if (PsiTreeUtil.isAncestor(argumentElement, argument, false)) {
        currentArgumentIndex = i;
      }
    }
    assert currentArgumentIndex != -1;
    return currentArgumentIndex;
  }

  @Nullable
  @Contract("null -> null")
  static List<RPsiElement> getRCallArgumentListElements(@Nullable RCall call) {
    if (call == null) {
      return null;
    }
    RListOfExpressions arguments = call.getCallArguments();

    return arguments.getElements();
  }

  /**
   * Gate for offering signature keyword names: the remaining arguments must map onto the
   * signature, and the caret index must fall in the keyword zone.
   */
  private static boolean canCompleteNamedArgument(@NotNull List<ArgumentInfo> argumentInfos,
                                                  @NotNull List<RPsiElement> argumentsElements,
                                                  int positionInArgumentList) {
    final Map<ArgumentInfo, MappingRange> mapping = ArgMapping.get(argumentInfos, argumentsElements);
    if (mapping == null) {
      return false;
    }
    //we provide named argument only if there is the same number of simply arguments both in current call and in method signature
    final int simpleArgumentsInCall = ContainerUtil.count(mapping.keySet(), eachArgument -> eachArgument.getType() == ArgumentInfo.Type.SIMPLE);
    final int simpleArgumentsInSignature = ContainerUtil.count(argumentInfos, eachArgument -> eachArgument.getType() == ArgumentInfo.Type.SIMPLE);
    if (simpleArgumentsInCall != simpleArgumentsInSignature) {
      return false;
    }

    //named arguments shouldn't be before simply/array arguments or after block
    if (!canNamedArgumentBeOnPosition(mapping, argumentInfos.size(), positionInArgumentList)) {
      return false;
    }
    return true;
  }

  /**
   * The keyword zone lies after the last index used by a simple, predefined or array parameter and
   * runs up to the first index of the block argument. The ranges index the list without the
   * completed argument, so a position equal to the block start puts the caret just before the
   * block. For f(a, <caret>, &b), a ends at 0 and the block starts at 1, and position 1 passes 0 <
   * 1 <= 1.
   */
  private static boolean canNamedArgumentBeOnPosition(@NotNull Map<ArgumentInfo, MappingRange> mapping,
                                                      int signatureSize,
                                                      int position) {
    // With no block parameter in the mapping, the upper bound stays at the signature size.
    int kwBeginPosition = -1, kwEndPosition = signatureSize;
    for (ArgumentInfo argumentInfo : mapping.keySet()) {
      ArgumentInfo.Type currentType = argumentInfo.getType();
      MappingRange range = mapping.get(argumentInfo);
      if (currentType == ArgumentInfo.Type.SIMPLE || currentType == ArgumentInfo.Type.PREDEFINED || currentType == ArgumentInfo.Type.ARRAY) {
        kwBeginPosition = Math.max(kwBeginPosition, range.last());
      }
      if (currentType == ArgumentInfo.Type.BLOCK) {
        kwEndPosition = Math.min(kwEndPosition, range.first());
      }
    }
    return kwBeginPosition < position && position <= kwEndPosition;
  }


  /**
   * Only KEYREQ and NAMED infos produce a proposal and other types are dropped, which is why the
   * caller can pass the whole signature.
   */
  private static void addCompletionIfNamedArgument(@NotNull ArgumentInfo argumentInfo, @NotNull CompletionResultSet result) {
    if (argumentInfo.getType() == ArgumentInfo.Type.KEYREQ) {
      addNamedArgumentCompletion(argumentInfo, RBundle.message("required.named.argument"), AllIcons.Nodes.NewParameter, result);
    }
    if (argumentInfo.getType() == ArgumentInfo.Type.NAMED) {
      addNamedArgumentCompletion(argumentInfo, RBundle.message("optional.named.argument"), AllIcons.Nodes.Parameter, result);
    }
  }

  private static void addNamedArgumentCompletion(@NotNull ArgumentInfo argumentInfo,
                                                 @NotNull String typeText,
                                                 @NotNull Icon icon,
                                                 @NotNull CompletionResultSet result) {
    // Each proposal shows the parameter name with its required or optional label and icon, ranks
    // with local variables and parameters, and completes through the handler that writes the
    // colon.
    LookupElement lookupElement = PrioritizedLookupElement.withPriority(
      new RubyLookupElement(argumentInfo.getName(), null, typeText, true, icon, null, new RubyNamedArgumentInsertHandler()),
      RubyCompletionGrouping.LOCAL_OR_PARAMETER.getValue());
    result.addElement(lookupElement);
  }


  @Nullable
  private static PsiElement getRMethod(@NotNull RCall call) {
    // Resolves the called name through its reference; a command with no reference gives null.
    PsiReference reference = call.getPsiCommand().getReference();
    if (reference == null) {
      return null;
    }
    return reference.resolve();
  }

  @Nullable
  private static List<ArgumentInfo> getArgumentInfos(@Nullable PsiElement methodLike) {
    if (methodLike instanceof RMethod) {
      return ((RMethod)methodLike).getArgumentInfos();
    }
    else if (methodLike instanceof MethodNameFakePsiElement) {
      MethodNameFakePsiElement documentationMethod = ((MethodNameFakePsiElement)methodLike);
      if (documentationMethod.getDocumentationMethod() == null) {
        return null;
      }
      return documentationMethod.getDocumentationMethod().getArguments().getArgumentInfos();
    }
    return null;
  }
}
