// Stand-in for the host platform's com.intellij.internal.statistic.eventLog.validator.rules.impl.LocalFileCustomWhiteListRule.
package com.intellij.internal.statistic.eventLog.validator.rules.impl;

/** A usage statistics rule: the values that may be reported under a rule id are listed in a resource file, one a line. */
public class LocalFileCustomWhiteListRule {
  private final String myRuleId;
  private final Class<?> myResourceHolder;
  private final String myPath;

  public LocalFileCustomWhiteListRule(String ruleId, Class<?> resourceHolder, String path) {
    myRuleId = ruleId;
    myResourceHolder = resourceHolder;
    myPath = path;
  }
}
