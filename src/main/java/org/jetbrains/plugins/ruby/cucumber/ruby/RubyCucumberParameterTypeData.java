/*
 * Holds the name and the regular expression of one parameter type; either may be null.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby;

import org.jetbrains.annotations.Nullable;

public class RubyCucumberParameterTypeData {
  @Nullable private final String myName;
  @Nullable private final String myRegexp;

  public RubyCucumberParameterTypeData(@Nullable String name, @Nullable String regexp) {
    myName = name;
    myRegexp = regexp;
  }

  @Nullable
  public String getName() {
    return myName;
  }

  @Nullable
  public String getRegexp() {
    return myRegexp;
  }
}
