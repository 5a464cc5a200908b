/*
 * Immutable holder for an introduce name, a replace-all flag and an ok flag; the handler builds
 * one to pass a proposed name to the validator's check.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.introduce;

public class RubyIntroduceSettings {
  private final String myName;
  private final boolean myReplaceAllOccurrences;
  private final boolean myIsOk;

  public RubyIntroduceSettings(final String name, final boolean ok, final boolean replaceAllOccurrences) {
    myIsOk = ok;
    myReplaceAllOccurrences = replaceAllOccurrences;
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public boolean doReplaceAllOccurrences() {
    return myReplaceAllOccurrences;
  }

  public boolean isOK() {
    return myIsOk;
  }
}
