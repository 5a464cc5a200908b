/*
 * Inlines a Ruby method at its call sites. The static inspectMethod rejects methods whose
 * parameters, returns, yields or self-calls the rewriting cannot handle. findUsages returns either
 * the one reference given or every reference in the project, found through the introduce-parameter
 * processor's search. performRefactoring passes each usage to inlineCall, which builds the body's
 * lines as text, with arguments substituted or assigned to locals, and puts them in place of the
 * call. The method is deleted only when every usage was inlined and more than this call was asked
 * for.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.inline;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyUsageViewDescriptor;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter.RubyIntroduceParameterProcessor;

/**
 * Puts the body of a method in the place of its calls, with the arguments of each call in the
 * place of the parameters; when every call is inlined the method is deleted.
 */
public class RubyInlineMethodProcessor extends BaseRefactoringProcessor {
  private final RMethod myMethod;
  /**
   * Null when no particular reference was given; in that case all usages are inlined even when
   * only this call was asked for.
   */
  @Nullable private final PsiReference myReference;
  private final boolean myInlineThisOnly;

  public RubyInlineMethodProcessor(Project project, Editor editor, RMethod method, @Nullable PsiReference reference, boolean inlineThisOnly) {
    super(project);
    myMethod = method;
    myReference = reference;
    myInlineThisOnly = inlineThisOnly;
  }

  /**
   * Whether the method can be inlined: only plain and optional parameters, no yield, no return
   * but as the last statement, and no call of itself. Shows why not otherwise.
   */
  public static boolean inspectMethod(@NotNull Project project, Editor editor, @NotNull RMethod method) {
    // Each failed check overwrites the message, so only the last failing check is shown. For
    // example, recursion wins over yield, and yield wins over an early return.
    String error = null;
    for (ArgumentInfo info : method.getArgumentInfos()) {
      // Any parameter whose kind is not positional rejects the method.
      if (!info.getType().isPositional()) {
        error = "Cannot inline a method with parameters other than plain and optional ones";
      }
    }
    List<RPsiElement> statements = getStatements(method);
    for (RReturnStatement statement : PsiTreeUtil.findChildrenOfType(method, RReturnStatement.class)) {
      // Returns are searched through the whole method, nested ones included. A return inside an if
      // in the last statement therefore differs from that statement and is rejected; only a last
      // statement that is itself a return passes.
      if (statements.isEmpty() || statement != statements.get(statements.size() - 1)) {
        error = "Cannot inline a method that returns before its last statement";
      }
    }
    if (!PsiTreeUtil.findChildrenOfType(method, RYieldStatement.class).isEmpty()) {
      error = "Cannot inline a method that yields";
    }
    for (UsageInfo usage : RubyIntroduceParameterProcessor.findUsages(Collections.singletonList(method))) {
      // A reference strictly inside the method body means the method calls itself.
      if (PsiTreeUtil.isAncestor(method, usage.getElement(), true)) {
        error = "Cannot inline a recursive method";
      }
    }
    if (error != null) {
      CommonRefactoringUtil.showErrorHint(project, editor, error, RubyInlineMethodDialog.REFACTORING_NAME, "refactoring.inlineMethod");
      return false;
    }
    return true;
  }

  @NotNull
  private static List<RPsiElement> getStatements(@NotNull RMethod method) {
    RCompoundStatement body = method.getCompoundStatement();
    // A method without a body yields a fresh empty list, so callers never get null.
    return body == null ? new ArrayList<>() : body.getStatements();
  }

  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages) {
    return new RubyUsageViewDescriptor(getCommandName(), myMethod);
  }

  @Override
  protected UsageInfo[] findUsages() {
    // When only this call is wanted and a reference is known, that reference alone is used;
    // otherwise every reference is.
    if (myInlineThisOnly && myReference != null) {
      return new UsageInfo[]{new UsageInfo(myReference)};
    }
    return RubyIntroduceParameterProcessor.findUsages(Collections.singletonList(myMethod)).toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    boolean allInlined = true;
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      // A usage whose element is gone or no longer valid, or that could not be inlined, leaves the
      // method in place.
      if (element == null || !element.isValid() || !inlineCall(element)) {
        allInlined = false;
      }
    }
    // Removal needs every call replaced, so no call is left pointing at a deleted method.
    if (!myInlineThisOnly && allInlined) {
      myMethod.delete();
    }
  }

  /**
   * Inlines the call that the reference names; false when the call has a receiver other than
   * self, or arguments that do not fit the parameters.
   */
  private boolean inlineCall(@NotNull PsiElement reference) {
    RCall call = PsiTreeUtil.getParentOfType(reference, RCall.class, false);
    PsiElement callElement;
    List<RPsiElement> arguments;
    // When the reference lies inside the call's command, the whole call, with its argument list,
    // is what gets replaced.
    if (call != null && PsiTreeUtil.isAncestor(call.getPsiCommand(), reference, false)) {
      callElement = call;
      arguments = call.getArguments();
    }
    else {
      // A call without arguments: the name, or the receiver, dot and name.
      callElement = reference.getParent() instanceof RReference && ((RReference)reference.getParent()).getValue() == reference
                    ? reference.getParent()
                    : reference;
      arguments = Collections.emptyList();
    }
    // This is where a receiver can appear: in the call's command, or in the bare name or dotted
    // reference itself.
    PsiElement command = callElement == call ? call.getPsiCommand() : callElement;
    RPsiElement receiver = command instanceof RReference ? ((RReference)command).getReceiver() : null;
    // The body runs on self, so only calls on self can take it.
    if (receiver != null && !"self".equals(receiver.getText())) return false;

    List<RArgument> parameters = myMethod.getArguments();
    // More arguments than parameters cannot be mapped, so the call stays as it is.
    if (arguments.size() > parameters.size()) return false;
    Map<String, String> values = new HashMap<>();
    List<String> assignments = new ArrayList<>();
    for (int i = 0; i < parameters.size(); i++) {
      String name = parameters.get(i).getName();
      String value;
      if (i < arguments.size()) {
        value = arguments.get(i).getText();
      }
      else {
        String text = parameters.get(i).getText();
        int assign = text.indexOf('=');
        // A missing argument is filled from the parameter's default after '='. For "b = 2" the
        // value is "2". A parameter without '=' has no default, so the call cannot be inlined.
        if (assign < 0) return false;
        value = text.substring(assign + 1).trim();
      }
      // A parameter that the body writes to, or whose value is not simple, becomes a local variable of its own.
      if (isWritten(name) || !isSimple(value)) {
        // For a parameter n with the argument "a + 1", this gives the line "n = a + 1" before the
        // body, and n stays in the body as a local.
        assignments.add(name + " = " + value);
      }
      else {
        values.put(name, isSimple(value) ? value : "(" + value + ")");
      }
    }

    // Assignments come first so that the body sees the locals they set.
    List<String> lines = new ArrayList<>(assignments);
    List<RPsiElement> statements = getStatements(myMethod);
    for (RPsiElement statement : statements) {
      String text = substitute(statement, values);
      if (statement instanceof RReturnStatement) {
        // A final return keeps only its value: "return x" becomes "x", and a bare return becomes
        // nil, so the last line still gives the result.
        text = text.substring("return".length()).trim();
        if (text.isEmpty()) text = "nil";
      }
      lines.add(text);
    }
    // An empty body still leaves an expression, nil, in place of the call.
    if (lines.isEmpty()) lines.add("nil");

    PsiElement parent = callElement.getParent();
    if (parent instanceof RCompoundStatement) {
      // A call that is a statement of its own gives way to the statements.
      for (String line : lines) {
        // Every line is inserted before the call, each followed by a line break, so the lines keep
        // their order.
        parent.addBefore(RubyElementFactory.createElementFromText(callElement, line), callElement);
        parent.addBefore(RubyElementFactory.createNewLine(callElement), callElement);
      }
      callElement.delete();
    }
    else {
      // Inside an expression, a single line is wrapped in parentheses. For example, "x = foo(1)"
      // with parameter a and body "a * 2" becomes "x = (1 * 2)". Several lines become a
      // begin...end block whose last line gives the value.
      String text = lines.size() == 1 ? "(" + lines.get(0) + ")" : "begin\n" + String.join("\n", lines) + "\nend";
      callElement.replace(RubyElementFactory.createElementFromText(callElement, text));
    }
    return true;
  }

  private boolean isWritten(@NotNull String parameter) {
    // Any assignment to an identifier with the parameter's name anywhere in the body counts.
    for (RIdentifier identifier : PsiTreeUtil.findChildrenOfType(myMethod.getCompoundStatement(), RIdentifier.class)) {
      if (parameter.equals(identifier.getText()) && RAssignmentExpressionNavigator.getAssignmentByLeftPart(identifier) != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * The statement's text with the values in the place of the parameters it reads.
   */
  @NotNull
  private static String substitute(@NotNull RPsiElement statement, @NotNull Map<String, String> values) {
    String text = statement.getText();
    int start = statement.getTextRange().getStartOffset();
    List<RIdentifier> identifiers = new ArrayList<>();
    // The search below covers only descendants, so a statement that is itself an identifier is
    // added by hand.
    if (statement instanceof RIdentifier) identifiers.add((RIdentifier)statement);
    identifiers.addAll(PsiTreeUtil.findChildrenOfType(statement, RIdentifier.class));
    StringBuilder result = new StringBuilder(text);
    // Identifiers come in text order and are replaced from last to first. This way a replacement
    // of a different length does not shift the offsets still to be used.
    for (int i = identifiers.size() - 1; i >= 0; i--) {
      RIdentifier identifier = identifiers.get(i);
      String value = values.get(identifier.getText());
      // Identifiers that are not parameters are left as written, and so are parameters with no
      // direct value, which were turned into assignments.
      if (value == null || !identifier.isParameter()) continue;
      // Ranges are file offsets; shifting by the statement's start makes them indices into its
      // text.
      TextRange range = identifier.getTextRange().shiftRight(-start);
      result.replace(range.getStartOffset(), range.getEndOffset(), value);
    }
    return result.toString();
  }

  private static boolean isSimple(@NotNull String value) {
    // A value is simple if it is a name with up to two leading @ or $ and an optional trailing ?
    // or !, a symbol, or a string literal with no quote of its own kind inside. "@count", ":key"
    // and "'a'" pass; "a + 1" does not.
    return value.matches("[@$]{0,2}[\\w]+[?!]?|:\\w+|'[^']*'|\"[^\"]*\"");
  }

  @Override
  protected String getCommandName() {
    return RefactoringBundle.message("inline.method.title");
  }
}
