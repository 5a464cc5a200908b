// Stand-in for the host platform's com.intellij.util.containers.WeakStringInterner.
package com.intellij.util.containers;

/** Gives one shared instance for equal strings, without keeping them alive. */
public class WeakStringInterner extends Interner<String> {
  private final Interner<String> myInterner = Interner.createWeakInterner();

  @Override
  public String intern(String value) {
    return myInterner.intern(value);
  }
}
