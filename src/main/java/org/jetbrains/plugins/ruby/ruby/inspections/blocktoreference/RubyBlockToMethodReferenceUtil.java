/*
 * Decides whether a Ruby block can be replaced by a method reference, and performs that rewrite.
 * getBlockMethodDescriptor accepts a block only if three things hold. Its body is a single
 * statement with no rescue, ensure or else clause and no template-language content. Its parameters
 * are all simple. The descriptor built from that statement takes exactly those parameters in the
 * same order. replaceBlock then rebuilds the call that owned the block, adds the reference as its
 * argument, and swaps the result in for the whole block call.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.blocktoreference;

import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;

public final class RubyBlockToMethodReferenceUtil {

  private RubyBlockToMethodReferenceUtil() {}

  public static @Nullable MethodDescriptor getBlockMethodDescriptor(final @NotNull RBlockCall blockCall) {
    RCodeBlock block = blockCall.getBlock();

    RPsiElement statement = getBlockStatement(block);
    if (statement == null) return null;

    List<String> parameters = getSimpleBlockParameterNames(block);
    // Null means a non-simple parameter was found. A block with no parameters gives an empty list
    // and is skipped, since a reference would receive the yielded values the block ignores.
    if (parameters == null || parameters.isEmpty()) return null;

    // List equality is order-sensitive, so a block |a, b| whose descriptor reports arguments [b,
    // a] is rejected. A null descriptor from fromElement also rejects the block.
    MethodDescriptor descriptor = MethodDescriptor.fromElement(statement);
    return descriptor != null && parameters.equals(descriptor.getArguments())
           ? descriptor
           : null;
  }

  public static void replaceBlock(final @NotNull RBlockCall blockCall, final @NotNull String reference) {
    RPossibleCall possibleCall = blockCall.getCall();
    RPossibleCall newCall;
    // Only RCall and RLambdaCall expose an argument list here; any other call form, or a null
    // list, goes to the else branch.
    RListOfExpressions arguments = getListOfExpressions(possibleCall);
    if (arguments != null) {
      // The call text is parsed again to get a detached copy that can be edited. The original call
      // sits inside blockCall, which is replaced as a whole, so the block disappears along with
      // it.
      newCall = (RPossibleCall)RubyElementFactory.createElementFromText(blockCall, possibleCall.getText());
      RListOfExpressions newArguments = getListOfExpressions(newCall);
      // The copy is parsed from the same text as a call that had an argument list, so it is
      // expected to have one as well.
      assert newArguments != null;
      newArguments.add(RubyElementFactory.createArgumentToBlockFromText(blockCall, reference));
    }
    else {
      // Without an argument list the reference is wrapped in parentheses; for example, call text
      // items.map and reference ref give items.map(ref).
      newCall = (RPossibleCall)RubyElementFactory.createElementFromText(blockCall, possibleCall.getText() + "(" + reference + ")");
    }
    blockCall.replace(newCall);
  }

  /**
   * Returns the block's only statement, or null when the block is complex or holds zero or several
   * statements.
   */
  private static @Nullable RPsiElement getBlockStatement(final @NotNull RCodeBlock block) {
    if (isComplexCodeBlock(block)) {
      return null;
    }

    RCompoundStatement compoundStatement = block.getCompoundStatement();
    List<RPsiElement> statements = compoundStatement.getStatements();
    if (statements.size() != 1) {
      return null;
    }

    return statements.get(0);
  }

  /**
   * A block with no parameter list yields an empty list. Any parameter whose type is not SIMPLE
   * makes the whole result null. Otherwise the names come back in declaration order.
   */
  private static @Nullable List<String> getSimpleBlockParameterNames(final @NotNull RCodeBlock block) {
    RBlockArgumentList arguments = block.getBlockArguments();
    if (arguments == null) {
      return Collections.emptyList();
    }

    List<ArgumentInfo> argumentInfos = arguments.getArgumentInfos();
    if (argumentInfos.stream().anyMatch(info -> info.getType() != ArgumentInfo.Type.SIMPLE)) {
      return null;
    }

    return ContainerUtil.map(argumentInfos, ArgumentInfo::getName);
  }

  private static boolean isComplexCodeBlock(final @NotNull RCodeBlock block) {
    RBodyStatement statement = block.getBodyStatement();
    // A block without a body statement is not complex; the caller still checks its compound
    // statement for a single statement.
    if (statement == null) return false;

    if (!statement.getRescueBlocks().isEmpty() || statement.getEnsureBlock() != null || statement.getElseBlock() != null) {
      return true;
    }

    // Template-language fragments among the body's children mean the body text is not all Ruby, so
    // the block is treated as complex.
    return Arrays.stream(statement.getCompoundStatement().getChildren())
      .anyMatch(p -> p instanceof OuterLanguageElement);
  }

  private static @Nullable RListOfExpressions getListOfExpressions(@NotNull RPossibleCall possibleCall) {
    if (possibleCall instanceof RCall) {
      return ((RCall)possibleCall).getCallArguments();
    }
    if (possibleCall instanceof RLambdaCall) {
      return ((RLambdaCall)possibleCall).getCallArguments();
    }
    return null;
  }
}
