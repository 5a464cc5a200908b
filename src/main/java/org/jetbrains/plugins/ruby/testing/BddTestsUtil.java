package org.jetbrains.plugins.ruby.testing;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;

/**
 * Common utilities for BDD-style tests.
 * <p/>
 * This class provides:
 * 1. gathering of group and example names by interpreting the calls tree path
 *
 */
public class BddTestsUtil {

  private BddTestsUtil() {
  }


  /**
   * Returns false only when neither the element nor any ancestor is an RPsiElement. Otherwise all
   * callables are registered before interpretation, so each one sees the calls on the path from
   * the first step, and true is returned.
   */
  public static boolean gatherGroupsAndExampleNames(@NotNull PsiElement passedElement, @NotNull ActivePsiCallable... callables) {
    final RPsiElement rPsiElement = passedElement instanceof RPsiElement ? ((RPsiElement)passedElement)
                                                                         : PsiTreeUtil.getParentOfType(passedElement, RPsiElement.class);
    if (rPsiElement == null) {
      return false;
    }

    final RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
    for (final ActivePsiCallable alg : callables) {
      alg.register(interpreter);
    }

    interpreter.interpretCallsTreePath(rPsiElement, null);
    return true;
  }

  public interface ActivePsiCallable {
    void register(@NotNull final RubyPsiInterpreter interpreter);
  }

  /**
   * Keeps the first argument of the most recent matching call whose value could be evaluated; a
   * call whose argument evaluates to null leaves the earlier name in place.
   */
  public static class ExampleNameBuilder implements ActivePsiCallable, PsiCallable {
    @NotNull private final String[] myExampleCallsFqns;
    @Nullable protected String myExampleShortName;

    public ExampleNameBuilder(@NotNull final String[] exampleCallsFqns) {
      myExampleCallsFqns = exampleCallsFqns;
    }

    public void register(@NotNull final RubyPsiInterpreter interpreter) {
      interpreter.registerCallable(this, myExampleCallsFqns);
    }

    public void processCall(@NotNull final RCallArguments arguments) {
      final String exampleShortName = arguments.evaluateArgument(0);
      if (exampleShortName != null) {
        myExampleShortName = exampleShortName;
      }
    }

    @Nullable
    public String getExampleShortName() {
      return myExampleShortName;
    }

  }

  /**
   * Collects name arguments from every matching call on the path; subclasses assemble the full
   * group name from getPartsInReversedOrder.
   */
  public abstract static class GroupNameBuilder implements ActivePsiCallable, PsiCallable {
    @NotNull private final List<RPsiElement> myPartsInReversedOrder;

    /**
     * FQNs of methods which may wrap example's call
     */
    @NotNull final String[] myExampleCallsFqns;

    public GroupNameBuilder(@NotNull final String[] exampleCallsFqns) {
      myPartsInReversedOrder = Lists.newArrayList();
      myExampleCallsFqns = exampleCallsFqns;
    }

    public final void processCall(@NotNull final RCallArguments arguments) {
      final List<RPsiElement> args = arguments.getArguments();

      final List<RPsiElement> normalNameArgs = Lists.newArrayList();
      for (RPsiElement arg : args) {
        // Hash arguments such as describe "x", type: :model are options rather than name parts, so
        // they are skipped.
        if (arg instanceof RAssocList || arg instanceof RAssoc) {
          // do nothing
        }
        else if (normalNameArgs.isEmpty() || !(arg instanceof RSymbol)) {
          // a symbol counts as a name part only when it comes first
          normalNameArgs.add(arg);
        }
      }

      // Each call's parts are appended reversed, so the whole list is back to front both within
      // and across calls. For example, calls ("A", "B") and then ("C") give [B, A, C], and reading
      // it backwards yields C, A, B.
      myPartsInReversedOrder.addAll(ContainerUtil.reverse(normalNameArgs));
    }


    /**
     * Returns the live list, not a copy.
     */
    @NotNull
    protected final List<? extends RPsiElement> getPartsInReversedOrder() {
      return myPartsInReversedOrder;
    }

    public final void register(@NotNull final RubyPsiInterpreter interpreter) {
      interpreter.registerCallable(this, myExampleCallsFqns);
    }

    /**
     * This method is different from RubyPsiUtil#getElementText:
     * For RReference and RTopConstReference it returns argument.getText as value of argument.
     * While RubyPsiUtil#getElementText returns resolved value of const or var.
     * Example:
     * I have const Common = "ValueForCommon"
     * E.g
     *  describe "Some text" do
     *      context "#{Common}" do
     *  processed
     *  <p/>
     *  describe "Some text" do
     *      context Common do
     *  not processed - but we don't know what is inside constant
     *
     * @param argument expression to get text from
     * @return text representing argument's value
     */
    @Nullable
    protected static String getArgText(@NotNull RPsiElement argument) {
      if (argument instanceof RReference || argument instanceof RTopConstReference) {
        // If we have constant/var then we don't know which value it has
        // We can only print text in code: "xyz = Common"
        // And evaluation will return value of Common, while we want "Common"
        return argument.getText();
      }
      // Literal and interpolated arguments are evaluated here, so "#{Common}" resolves to the
      // constant's value.
      return RubyPsiUtil.getElementText(argument);
    }

    @NotNull
    public abstract String getFullGroupName();
  }
}
