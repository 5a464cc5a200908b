/*
 * An undoable SDK command that remembers the language level an SDK had before a change. Undoing it
 * makes that old level the SDK's effective level again and then prepares the SDK's gem roots and
 * refreshes. Two commands are equal when they hold the same SDK and the same old level.
 */
package org.jetbrains.plugins.ruby.gem.ui.commands;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.ui.BaseSdkCommand;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkPatcher;

public class ChangeLanguageLevelCommand extends BaseSdkCommand {
  @NotNull private final LanguageLevel myOldLevel;

  public ChangeLanguageLevelCommand(@NotNull final Sdk sdk, @NotNull final LanguageLevel oldLevel) {
    super(sdk);
    myOldLevel = oldLevel;
  }

  @Override
  public void undo() {
    RubyLanguageLevelPusher.setEffectiveLanguageLevel(mySdk, myOldLevel);
    // Runs only after the old level has been set back, and passes null as the second argument.
    RubySdkPatcher.prepareGemRootsAndRefresh(mySdk, null);
  }

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ChangeLanguageLevelCommand command = (ChangeLanguageLevelCommand)o;

    if (!mySdk.equals(command.mySdk)) return false;
    if (myOldLevel != command.myOldLevel) return false;

    return true;
  }

  public int hashCode() {
    int result = mySdk.hashCode();
    // Uses the usual 31-multiplier combination of the same two fields equals compares, so equal
    // commands get equal hashes.
    result = 31 * result + myOldLevel.hashCode();
    return result;
  }
}
