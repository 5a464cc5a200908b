/*
 * Value object tying an argument name and an option name to the PSI element they come from, plus a
 * required flag. All fields are final and set only by the constructor, whose parameters are all
 * marked not-null except the flag.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class OptionInfo {
  private final String myArgumentName;
  private final String myOptionName;
  private final PsiElement myElement;
  private final boolean myIsRequired;

  public OptionInfo(@NotNull String argumentName, @NotNull String optionName, @NotNull PsiElement element, boolean isRequired) {
    myArgumentName = argumentName;
    myOptionName = optionName;
    myElement = element;
    myIsRequired = isRequired;
  }

  @NotNull
  public String getArgumentName() {
    return myArgumentName;
  }

  @NotNull
  public String getOptionName() {
    return myOptionName;
  }

  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  public boolean isRequired() {
    return myIsRequired;
  }

}
