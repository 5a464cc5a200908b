/*
 * Reports a Ruby Cucumber step definition whose do-block parameter count does not fit the number
 * of capture groups in its regexp literal. The visitor acts only on do-block calls that
 * CucumberUtil recognises as step definitions and whose first argument is a regexp literal;
 * interpolated regexps are skipped.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

import com.intellij.codeInspection.ProblemsHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class CucumberStepDefinitionParameterVisitor extends RubyInspectionVisitor {

  /**
   * Matches an open parenthesis not followed by ?, up to the nearest closing parenthesis, so
   * (?:...) and other (? groups are not counted.
   */
  public static final Pattern REGEX_GROUP_REGEX = Pattern.compile("\\([^?].*?\\)");

  public CucumberStepDefinitionParameterVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRDoBlockCall(RDoBlockCall rDoBlockCall) {
    RPossibleCall possibleCall = rDoBlockCall.getCall();
    if (possibleCall instanceof RCall) {
      RCall call = (RCall) possibleCall;
      if(CucumberUtil.isCucumberStepDefinition(call)){
        List<RPsiElement> arguments = call.getArguments();
        if(arguments.size() > 0){
          RPsiElement regexp = arguments.get(0);
          if(regexp instanceof RRegexpLiteral){
            String regexpContent = regexp.getText();
            if(regexpContent.contains("#{")) return;
            // Escaped parentheses are deleted first so that a literal \( or \) is not taken for a
            // group.
            regexpContent = regexpContent.replaceAll("\\\\\\(", "");
            regexpContent = regexpContent.replaceAll("\\\\\\)", "");
            Matcher matcher = REGEX_GROUP_REGEX.matcher(regexpContent);
            int paramCount = 0;
            while(matcher.find()){
              paramCount++;
            }
            RBlockArgumentList rBlockVariables = rDoBlockCall.getBlock().getBlockArguments();
            if(rBlockVariables == null){
              if(paramCount != 0){
                registerProblem(regexp, RBundle.message("inspection.step.definition.parameter.count.message"));
              }
            } else {
              int numberOfArguments = rBlockVariables.getArguments().size();
              // One extra block parameter is accepted, as when a snippet adds a trailing text or
              // table argument. Example: /^(\d+) cukes$/ allows |n| or |n, table| but flags |a, b,
              // c|.
              if(paramCount != numberOfArguments && paramCount + 1 != numberOfArguments){
                registerProblem(regexp, RBundle.message("inspection.step.definition.parameter.count.message"));
              }
            }
          }
        }
      }
    }
  }
}
