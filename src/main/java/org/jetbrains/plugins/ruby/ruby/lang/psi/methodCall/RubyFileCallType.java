/*
 * Resolves the arguments of file-loading calls to file references and indexes them by file name.
 * createReferences sends every argument through addReference. That method unwraps File.expand_path
 * and File.absolute_path calls and handles string concatenation onto File.dirname(__FILE__) or an
 * expanded path. Otherwise it builds a reference directly from the argument, split into a
 * reference set for require_relative calls. indexStub records the file name of each stored
 * argument string in the require/load index, and isCompatible limits which calls qualify by
 * argument count and length.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.SmartList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RFileReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyRequireLoadIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class RubyFileCallType extends StringCallType {

  public RubyFileCallType(@NonNls final String id) {
    super(id);
  }

  @Override
  @NotNull
  public StringValue evaluateArgument(@NotNull final RPsiElement element) {
    // Uses the argument's raw source text as a constant, not an inferred string value.
    return StringValueUtil.createConstantStringValue(element.getText());
  }

  @Override
  public Collection<? extends PsiReference> createReferences(final RPossibleCall rCall, final List<RPsiElement> arguments) {
    final List<PsiReference> refs = new ArrayList<>();
    for (RPsiElement argument : arguments) {
      // Top-level arguments may be relative; the prefix from getPrefix, null here, is passed down
      // unchanged.
      addReference(rCall, refs, argument, true, getPrefix());
    }
    return refs;
  }

  @Override
  public boolean isCompatible(@NotNull final RPossibleCall possibleCall) {
    // Needs at least one argument, and every argument's text must be shorter than
    // REQUIRE_ARG_LENGTH_THRESHOLD; a 239-character argument already disqualifies the call.
    return possibleCall.getArguments().size() > 0
           && possibleCall.getArguments().stream().allMatch(range -> range.getTextLength() < REQUIRE_ARG_LENGTH_THRESHOLD);
  }

  private static final int REQUIRE_ARG_LENGTH_THRESHOLD = 239;

  private static void addReference(final RPossibleCall rCall,
                                   final List<PsiReference> refs,
                                   final RPsiElement argument,
                                   final boolean mayBeRelative,
                                   @Nullable final String pathPrefix) {
    if (argument instanceof RCall) {
      final RCall call = (RCall)argument;
      final List<RPsiElement> args = call.getArguments();
      String command = call.getCommand();
      // Strips a leading :: so that ::File.expand_path matches the same names as File.expand_path.
      command = StringUtil.trimStart(command, RubyTokenTypes.tCOLON2.toString());
      final int size = args.size();
      // Only one or two arguments qualify. For example, require File.expand_path "test", __FILE__
      // has size 2 and recurses on "test" with mayBeRelative false. The return skips the generic
      // reference for the wrapping call; any other call falls through to the final else.
      if (size > 0 && size <= 2 &&
          ("File.expand_path".equals(command) || "File.absolute_path".equals(command))) {
        // solves workflow:
        // require File.expand_path "test"
        // require File.expand_path "test", __FILE__
        addReference(rCall, refs, args.get(0), false, pathPrefix);
        return;
      }
    }
    if (argument instanceof RBinaryExpression) {
      //process string concatenation
      RBinaryExpression expr = (RBinaryExpression) argument;
      RPsiElement right = expr.getRightOperand();
      // The left operand must be exactly File.dirname(__FILE__) and the right a string; this adds
      // a relative reference built from the right-hand string.
      if (expr.getOperationType() == RubyTokenTypes.tPLUS
          && "File.dirname(__FILE__)".equals(expr.getLeftOperand().getText())
          && right instanceof RBaseString) {
        refs.add(new RFileReference(rCall, argument, right, true, false, null));
      }
      if (expr.getOperationType() == RubyTokenTypes.tPLUS
          && (expr.getLeftOperand().getText().startsWith("File.expand_path")
              || expr.getLeftOperand().getText().startsWith("File.absolute_path"))
          && right instanceof RBaseString) {
        // Here the left operand is evaluated against the containing file to supply the path
        // prefix, and the reference is not relative. A binary expression that matches neither
        // pattern adds no reference.
        refs.add(new RFileReference(rCall, argument, right, false, false, RFileUtil
          .evaluateRequirement(rCall.getContainingFile().getVirtualFile(), expr.getLeftOperand())));
      }
    }
    else {
      final boolean requireRelative = rCall.getCallType() == RubyCallTypes.REQUIRE_RELATIVE_CALL;

      // An argument reached through File.expand_path has mayBeRelative false, so it is not treated
      // as relative even inside require_relative.
      final boolean isRelative = mayBeRelative && requireRelative;
      final RFileReference rFileReference =
        new RFileReference(rCall, argument, argument, isRelative, requireRelative, pathPrefix);
      if (requireRelative) {
        // Takes the text inside the string's value range, without delimiters, and adds every
        // reference from a set built over that text in place of the single reference.
        final String text = ElementManipulators.getValueTextRange(argument).substring(argument.getText());
        refs.addAll(new SmartList<>(new RFileReferenceSet(rFileReference, text, rCall, argument).getAllReferences()));
      }
      else {
        refs.add(rFileReference);
      }
    }
  }
  @Override
  public void indexStub(final RPossibleCallStub<?> stub, IndexSink sink) {
    for (String name : stub.getCallData().getData(this)) {
      // Reduces each stored argument to a file name; empty results are not indexed.
      name = RFileUtil.getFileName(name);
      if (!StringUtil.isEmpty(name)) {
        sink.occurrence(RubyRequireLoadIndex.KEY, name);
      }
    }
  }

  @Nullable
  public String getPrefix() {
    // Default adds no prefix; createReferences hands an override's value to each top-level
    // reference.
    return null;
  }
}
