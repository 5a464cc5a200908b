/*
 * Holds a name together with a list of gem strings, storing the list as given; only code in this
 * package can create instances, because the constructor is package-private.
 */
package org.jetbrains.plugins.ruby.gem.util;

import java.util.List;

public class GemEnvironment {
  private final String myName;
  private final List<String> myGems;

  GemEnvironment(final String name, final List<String> gems) {
    myName = name;
    myGems = gems;
  }

  public List<String> getGems() {
    return myGems;
  }

  public String getName() {
    return myName;
  }
}
