// Stand-in for the host platform's com.intellij.usages.UsageGroup.
package com.intellij.usages;

/** A node that groups usages in the usage view. */
public interface UsageGroup extends Comparable<UsageGroup> {
  String getText(UsageView view);

  default javax.swing.Icon getIcon() {
    return null;
  }

  default boolean isValid() {
    return true;
  }

  default void update() {
  }

  @Override
  default int compareTo(UsageGroup other) {
    return String.valueOf(getText(null)).compareTo(String.valueOf(other.getText(null)));
  }
}
