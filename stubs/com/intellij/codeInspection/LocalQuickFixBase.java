// Stand-in for the host platform's com.intellij.codeInspection.LocalQuickFixBase.
package com.intellij.codeInspection;

/** A local fix whose name and family name are given when it is made. */
public abstract class LocalQuickFixBase implements LocalQuickFix {
  private final String myName;
  private final String myFamilyName;

  protected LocalQuickFixBase(String name) {
    this(name, name);
  }

  protected LocalQuickFixBase(String name, String familyName) {
    myName = name;
    myFamilyName = familyName;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getFamilyName() {
    return myFamilyName;
  }
}
