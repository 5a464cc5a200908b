/*
 * Wraps a base XSourcePosition together with an optional Ruby suspension location. Line, offset
 * and file are read from the base. The highlight range is worked out once, in the constructor, by
 * RubyLocationMapper. The class also serves as the execution-point highlighter's provider, so that
 * highlighter can use this range. createPosition returns null instead of a wrapper when there is
 * no base position.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.impl.XSourcePositionImpl;
import com.intellij.xdebugger.impl.ui.ExecutionPointHighlighter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;

public class RubySourcePosition implements XSourcePosition, ExecutionPointHighlighter.HighlighterProvider {

  @NotNull private final XSourcePosition myBasePosition;
  @Nullable private final TextRange myHighlightRange;
  @Nullable private final RubySuspensionLocation myLocation;

  public RubySourcePosition(@NotNull XSourcePosition basePosition, @Nullable RubySuspensionLocation location, @NotNull Project project) {
    myLocation = location;
    myBasePosition = basePosition;
    // Without a suspension location there is nothing to map, so the highlight range stays null.
    if (location == null) {
      myHighlightRange = null;
      return;
    }
    // getLine() and getFile() read myBasePosition, so that field must be set before this line
    // runs.
    myHighlightRange = new RubyLocationMapper(getLine(), getFile(), project).getLocationTextRange(location);
  }

  @Nullable
  public RubySuspensionLocation getLocation() {
    return myLocation;
  }

  public static RubySourcePosition createPosition(@Nullable XSourcePosition basePosition,
                                                  @Nullable RubySuspensionLocation location,
                                                  @NotNull Project project) {
    // A missing base position gives null rather than an exception, so callers must check the
    // result.
    if (basePosition == null) return null;
    return new RubySourcePosition(basePosition, location, project);
  }

  @Override
  public int getLine() {
    return myBasePosition.getLine();
  }

  @Override
  public int getOffset() {
    return myBasePosition.getOffset();
  }

  @NotNull
  @Override
  public VirtualFile getFile() {
    return myBasePosition.getFile();
  }

  @NotNull
  @Override
  public Navigatable createNavigatable(@NotNull Project project) {
    // Navigation goes through the platform helper with this wrapper, so it uses the base
    // position's file, line and offset.
    return XSourcePositionImpl.doCreateOpenFileDescriptor(project, this);
  }

  @Nullable
  @Override
  public TextRange getHighlightRange() {
    return myHighlightRange;
  }
}
