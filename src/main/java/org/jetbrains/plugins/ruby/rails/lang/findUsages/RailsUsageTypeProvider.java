/*
 * Assigns a Rails-specific find-usages group to an element. It tests two call shapes in a fixed
 * order and returns null when neither matches.
 */
package org.jetbrains.plugins.ruby.rails.lang.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.DelegateCallType;
import org.jetbrains.plugins.ruby.ruby.lang.findUsages.RubyUsageTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc.RAssocNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;

public final class RailsUsageTypeProvider implements UsageTypeProvider {

  /**
   * Group for an element that is the value of an association argument in a call of the delegate
   * call type.
   */
  private static final UsageType DELEGATE_CALl = new UsageType(RBundle.message("find.usages.rails.delegate.group"));
  private static final List<String> MESSAGE_SEND_COMMANDS = Arrays.asList("try", "try!");

  @Override
  public UsageType getUsageType(PsiElement element) {
    // The delegate check runs first, so an element matching both shapes is grouped as a delegate
    // call.
    RAssoc assoc = RAssocNavigator.getAssocByValue(element);
    if (assoc != null && RubyPsiUtil.isCallOfType(RCallNavigator.getByRArgument(assoc), DelegateCallType.INSTANCE)) {
      return DELEGATE_CALl;
    }
    // An element passed as the first argument of a call whose command is "try" or "try!" is
    // grouped with Ruby message sends.
    if (RubyPsiUtil.isCallWithCommand(RCallNavigator.getByFirstRArgument(element), MESSAGE_SEND_COMMANDS::contains)) {
      return RubyUsageTypeProvider.MESSAGE_SEND;
    }
    return null;
  }
}
