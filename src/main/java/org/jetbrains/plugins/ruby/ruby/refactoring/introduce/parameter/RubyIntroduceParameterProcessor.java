/*
 * Adds a parameter to the method that encloses the selected expression. A caller sets the kind and
 * name with setArgumentOfType. performRefactoring then builds the argument, runs the caller's
 * runnable to change the method's inside, and adds the value to each call where the kind needs
 * one. Last, it rewrites the signature. The static findUsages, also used by the inline-method
 * processor, gathers the project's references to the given methods. Nothing is done when the
 * expression lies outside any method or no name was set.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyUsageViewDescriptor;

/**
 * Adds a parameter to the method around the selected expression: the expression's occurrences in
 * the method become the parameter, and where the parameter has no default value every call of the
 * method passes the expression.
 */
public class RubyIntroduceParameterProcessor extends BaseRefactoringProcessor {
  @NotNull private final PsiElement myExpression;
  /**
   * Supplied by the caller and run once, after the argument is built and before the calls and
   * signature are edited.
   */
  @NotNull private final Runnable myFixInsideMethodRunnable;
  /**
   * Builds the parameter element for a kind; its text supplies the parameter or the value passed.
   */
  @NotNull private final Function<ArgumentInfo.Type, RPsiElement> myArgumentCreator;
  /**
   * The nearest method around the expression, or null outside any method. In that case there are
   * no usages and nothing is done.
   */
  @Nullable private final RMethod myMethod;
  /**
   * PREDEFINED until setArgumentOfType gives another kind.
   */
  @NotNull private ArgumentInfo.Type myType = ArgumentInfo.Type.PREDEFINED;
  /**
   * Null until setArgumentOfType is called, and performRefactoring does nothing without it.
   */
  private String myName;

  public RubyIntroduceParameterProcessor(@NotNull Project project,
                                         @NotNull PsiElement expression,
                                         @NotNull Runnable fixInsideMethodRunnable,
                                         @NotNull Function<ArgumentInfo.Type, RPsiElement> argumentToInsertCreator) {
    super(project);
    myExpression = expression;
    myFixInsideMethodRunnable = fixInsideMethodRunnable;
    myArgumentCreator = argumentToInsertCreator;
    myMethod = PsiTreeUtil.getParentOfType(expression, RMethod.class);
  }

  /**
   * The kind and the name of the new parameter; a null kind keeps the one set before.
   */
  public void setArgumentOfType(@Nullable ArgumentInfo.Type type, @NotNull String name) {
    if (type != null) myType = type;
    myName = name;
  }

  public boolean hasArgumentWithName(@Nullable String name) {
    // A null method or name gives false; otherwise each existing parameter's name is compared.
    if (myMethod == null || name == null) return false;
    for (ArgumentInfo info : myMethod.getArgumentInfos()) {
      if (name.equals(info.getName())) return true;
    }
    return false;
  }

  /**
   * The references to the methods anywhere in the project, each with the method it refers to.
   */
  @NotNull
  public static Set<UsageInfo> findUsages(@NotNull List<RMethod> methods) {
    // A linked set keeps references in search order and drops repeats across the listed methods.
    Set<UsageInfo> result = new LinkedHashSet<>();
    for (RMethod method : methods) {
      // The search is limited to the project scope.
      for (PsiReference reference : ReferencesSearch.search(method, GlobalSearchScope.projectScope(method.getProject()), false).findAll()) {
        result.add(new UsageInfoWithMethodReference(reference, method));
      }
    }
    return result;
  }

  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages) {
    return myMethod == null
           ? new RubyUsageViewDescriptor(getCommandName())
           : new RubyUsageViewDescriptor(getCommandName(), myMethod);
  }

  @Override
  protected UsageInfo[] findUsages() {
    if (myMethod == null) return UsageInfo.EMPTY_ARRAY;
    return findUsages(List.of(myMethod)).toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    if (myMethod == null || myName == null) return;
    // Built while the selected expression is still in place: its text is the argument's value.
    RPsiElement argument = myArgumentCreator.apply(myType);
    String parameterText;
    String passedText = null;
    // PREDEFINED and NAMED leave passedText null, so calls are left as they are. The other kinds
    // build the parameter from the name and pass the argument text with a matching prefix. For
    // ARRAY with the name items and the argument text list, the signature gets "*items" and each
    // call gets "*list".
    switch (myType) {
      case PREDEFINED, NAMED -> parameterText = argument.getText();
      case KEYREQ -> {
        parameterText = myName + ":";
        passedText = argument.getText();
      }
      case ARRAY -> {
        parameterText = "*" + myName;
        passedText = "*" + argument.getText();
      }
      case HASH -> {
        parameterText = "**" + myName;
        passedText = "**" + argument.getText();
      }
      case BLOCK -> {
        parameterText = "&" + myName;
        passedText = "&" + argument.getText();
      }
      default -> {
        parameterText = myName;
        passedText = argument.getText();
      }
    }

    myFixInsideMethodRunnable.run();

    if (passedText != null) {
      for (UsageInfo usage : usages) {
        PsiElement element = usage.getElement();
        // The reference that is the method's own name in its definition is skipped, so only calls
        // gain the argument.
        if (element != null && element.isValid() && !PsiTreeUtil.isAncestor(myMethod.getMethodName(), element, false)) {
          addArgumentToCall(element, passedText);
        }
      }
    }
    // The signature comes last because replacing the method takes the old element out of the tree.
    // myMethod would then be unusable for the steps above.
    addParameter(myMethod, parameterText);
  }

  /**
   * Appends the value to the arguments of the call that the reference names; a call without
   * arguments gets them in parentheses.
   */
  private static void addArgumentToCall(@NotNull PsiElement reference, @NotNull String value) {
    RCall call = PsiTreeUtil.getParentOfType(reference, RCall.class, false);
    // When the call's command holds the reference, all existing arguments are kept and the value
    // is appended: "foo 1, 2" with value x becomes "foo(1, 2, x)".
    if (call != null && PsiTreeUtil.isAncestor(call.getPsiCommand(), reference, false)) {
      StringBuilder arguments = new StringBuilder();
      for (RPsiElement argument : call.getArguments()) {
        arguments.append(argument.getText()).append(", ");
      }
      arguments.append(value);
      call.replace(RubyElementFactory.createElementFromText(call, call.getPsiCommand().getText() + "(" + arguments + ")"));
    }
    else {
      // A call without arguments is the reference alone, so its text gets the parentheses: "foo"
      // becomes "foo(x)".
      reference.replace(RubyElementFactory.createElementFromText(reference, reference.getText() + "(" + value + ")"));
    }
  }

  /**
   * Rewrites the signature with the parameter last, in parentheses.
   */
  private static void addParameter(@NotNull RMethod method, @NotNull String parameter) {
    String text = method.getText();
    int methodStart = method.getTextRange().getStartOffset();
    int nameEnd = method.getMethodName().getTextRange().getEndOffset() - methodStart;
    RArgumentList argumentList = method.getArgumentList();
    // A method with no argument list is treated as having no parameters.
    List<RArgument> arguments = argumentList == null ? new ArrayList<>() : argumentList.getArguments();
    String parameters = parameter;
    int signatureEnd = nameEnd;
    // Existing parameters keep their text, from the start of the first to the end of the last,
    // with the new one appended. Whatever lay between the name and the first parameter, a space or
    // "(", is dropped by the rewrite below.
    if (!arguments.isEmpty()) {
      int argumentsStart = arguments.get(0).getTextRange().getStartOffset() - methodStart;
      signatureEnd = arguments.get(arguments.size() - 1).getTextRange().getEndOffset() - methodStart;
      parameters = text.substring(argumentsStart, signatureEnd) + ", " + parameter;
    }
    // Parentheses already written after the name or around the parameters are replaced too.
    int afterSpaces = signatureEnd;
    while (afterSpaces < text.length() && text.charAt(afterSpaces) == ' ') afterSpaces++;
    // "def foo()" loses its empty parentheses, and "def foo(a)" loses its closing one; spaces
    // before them are skipped.
    if (arguments.isEmpty() && text.startsWith("()", afterSpaces)) {
      signatureEnd = afterSpaces + 2;
    }
    else if (!arguments.isEmpty() && text.startsWith(")", afterSpaces)) {
      signatureEnd = afterSpaces + 1;
    }
    // For example, "def foo a, b" with c added becomes "def foo(a, b, c)", and "def foo(a)" with c
    // added becomes "def foo(a, c)". The rest of the method text follows unchanged.
    String newText = text.substring(0, nameEnd) + "(" + parameters + ")" + text.substring(signatureEnd);
    method.replace(RubyElementFactory.createElementFromText(method, newText));
  }

  @Override
  protected String getCommandName() {
    return RBundle.message("refactoring.introduce.parameter.dialog.title");
  }

  /**
   * A usage of a method that keeps the method, so that usages can be grouped by it.
   */
  public static class UsageInfoWithMethodReference extends UsageInfo {
    @NotNull private final RMethod myMethod;

    public UsageInfoWithMethodReference(@NotNull PsiReference reference, @NotNull RMethod method) {
      super(reference);
      myMethod = method;
    }

    @NotNull
    public RMethod getMethod() {
      return myMethod;
    }
  }
}
