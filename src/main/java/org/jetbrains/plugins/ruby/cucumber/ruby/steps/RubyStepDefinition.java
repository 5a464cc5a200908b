/*
 * Wraps a Ruby step call, such as a Given block, as a Cucumber step definition. It supplies the
 * pattern text and the block's parameter names, and it can rewrite the call's regexp argument in
 * place. getCucumberRegexFromElement finds the step call, checks that its command is a Gherkin
 * step keyword, and asks getStepPattern for the text; subclasses override getStepPattern to
 * post-process it. The result is cached in myPattern until setCucumberRegex replaces the regexp
 * literal.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby.steps;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.cucumber.ruby.RubyCucumberCallData;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyStepDefinition extends AbstractStepDefinition {
  /**
   * Three states: a null field means the pattern has not been computed yet, while a Ref holding
   * null means it was computed and none was found, so the lookup is not repeated.
   */
  protected Ref<String> myPattern;

  public RubyStepDefinition(PsiElement element) {
    super(element);
  }

  @Override
  public List<String> getVariableNames() {
    final PsiElement element = getElement();
    // Parameter names come only from the arguments of a block attached to the step call; in every
    // other case the list is empty.
    if (element != null && element.getParent() instanceof RBlockCall) {
      final RCodeBlock block = ((RBlockCall)element.getParent()).getBlock();
      final RBlockArgumentList blockVars = block.getBlockArguments();
      if (blockVars != null) {
        List<String> result = new ArrayList<String>();
        for (RArgument identifier : blockVars.getArguments()) {
          result.add(identifier.getName());
        }
        return result;
      }
    }
    return Collections.emptyList();
  }

  @Nullable
  @Override
  protected String getCucumberRegexFromElement(PsiElement element) {
    if (myPattern == null) {
      RCall call = CucumberUtil.getStepCall(element);
      if (call == null) {
        return null;
      }
      String result = null;

      String command = call.getCommand();
      // A command that is not a step keyword still caches a null result, so later calls return
      // null without checking again.
      if (JsonGherkinKeywordProvider.getKeywordProvider().isStepKeyword(command)) {
        result = getStepPattern(call);
      }
      myPattern = new Ref<String>(result);
    }
    return myPattern.get();
  }

  @Nullable
  protected String getStepPattern(@NotNull RCall call) {
    // Returns the call's argument value as recorded in its call data, without converting it.
    RubyCucumberCallData callData = call.getData();
    return callData.getExpressionValue();
  }

  @Override
  public void setCucumberRegex(@NotNull String newValue) {
    final RCall call = CucumberUtil.getStepCall(getElement());
    if (call != null) {
      final RListOfExpressions arguments = PsiTreeUtil.getChildOfType(call, RListOfExpressions.class);

      // Only a regexp literal argument is replaced; a string argument, or no argument, leaves the
      // call unchanged.
      RRegexpLiteral regex = PsiTreeUtil.getChildOfType(arguments, RRegexpLiteral.class);

      // escape new value slashes
      newValue = newValue.replaceAll("/", "\\\\/");

      PsiElement newString = RubyElementFactory.createElementFromText(call, "/" + newValue + "/");

      if (regex != null) {
        regex.replace(newString);
        // Clearing the cache makes the next getCucumberRegexFromElement read the new literal; if
        // nothing was replaced, the old cached value is kept.
        myPattern = null;
      }

    }
  }

}
