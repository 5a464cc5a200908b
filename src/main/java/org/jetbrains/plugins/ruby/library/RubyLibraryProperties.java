/*
 * Holds a single version string for a Ruby library. It is saved and restored through the State
 * bean, and instances are compared by that value.
 */
package org.jetbrains.plugins.ruby.library;

import com.intellij.openapi.roots.libraries.LibraryProperties;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyLibraryProperties extends LibraryProperties<RubyLibraryProperties.State> {
  /**
   * Used both for fresh instances and when no saved state exists.
   */
  public static final String VERSION = "4";

  public static class State {
    public String version;
  }

  private String myVersion = VERSION;

  public String getVersion() {
    return myVersion;
  }

  @Override
  @Nullable
  public State getState() {
    // Each call copies the current version into a new State object.
    State state = new State();
    state.version = myVersion;
    return state;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Takes the stored value as is, so a State without a version sets myVersion to null.
    myVersion = state.version;
  }

  @Override
  public void noStateLoaded() {
    // Falls back to the default when nothing was saved.
    myVersion = VERSION;
  }

  /**
   * Equality and hashCode both depend only on the version, and Objects handles a null version in
   * each.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RubyLibraryProperties that = (RubyLibraryProperties)o;
    return Objects.equals(myVersion, that.myVersion);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myVersion);
  }
}
