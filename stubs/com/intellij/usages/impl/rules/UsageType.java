// Stand-in for the host platform's com.intellij.usages.impl.rules.UsageType.
package com.intellij.usages.impl.rules;

/** The kind of a usage (read, write, call...), a group in the usage view. */
public class UsageType {
  public static final UsageType READ = new UsageType("Value read");
  public static final UsageType WRITE = new UsageType("Value write");
  public static final UsageType CLASS_NEW_OPERATOR = new UsageType("New instance creation");
  public static final UsageType LITERAL_USAGE = new UsageType("Usage in string constants");
  public static final UsageType COMMENT_USAGE = new UsageType("Usage in comments");
  public static final UsageType UNCLASSIFIED = new UsageType("Unclassified usage");

  private final String myName;

  public UsageType(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UsageType && myName.equals(((UsageType)o).myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }
}
