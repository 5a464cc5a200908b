/*
 * An immutable pair of an executable's name and the name of the gem that ships it. Equality and
 * hashing use both strings, so two gems that ship an executable of the same name stay separate
 * entries in a set.
 */
package org.jetbrains.plugins.ruby.command.run.cache;

import org.jetbrains.annotations.NotNull;

/**
 * An executable shipped inside a gem: its command name and the gem it comes from.
 */
public final class GemCommand {
  private final String myCommandName;
  private final String myGemName;

  public GemCommand(@NotNull String commandName, @NotNull String gemName) {
    myCommandName = commandName;
    myGemName = gemName;
  }

  @NotNull
  public String getCommandName() {
    return myCommandName;
  }

  @NotNull
  public String getGemName() {
    return myGemName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GemCommand)) return false;
    GemCommand that = (GemCommand)o;
    return myCommandName.equals(that.myCommandName) && myGemName.equals(that.myGemName);
  }

  @Override
  public int hashCode() {
    return 31 * myCommandName.hashCode() + myGemName.hashCode();
  }

  @Override
  public String toString() {
    // The gem comes first, so gem "rspec-core" with command "rspec" prints as "rspec-core: rspec".
    return myGemName + ": " + myCommandName;
  }
}
