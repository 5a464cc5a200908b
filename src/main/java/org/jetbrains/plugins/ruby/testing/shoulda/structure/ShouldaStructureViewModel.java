package org.jetbrains.plugins.ruby.testing.shoulda.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.structure.RTUnitStructureViewModel;

/**
 * Structure view of a Shoulda test file: the Test::Unit view, with "context" blocks as groups and
 * "should" examples and setup/teardown blocks as leaves inside them.
 */
public class ShouldaStructureViewModel extends RTUnitStructureViewModel {
  public ShouldaStructureViewModel(@NotNull final RFile psiFile, @Nullable final Editor editor) {
    // Shoulda is built on test closures, so the block calls are always tracked.
    super(psiFile, editor, true);
  }

  @Override
  @NotNull
  public StructureViewTreeElement getRoot() {
    // The root wraps the whole file and is never inherited.
    return new ShouldaStructureViewElement(getPsiFile(), false);
  }

  @Override
  public boolean isAlwaysLeaf(final StructureViewTreeElement element) {
    final Object value = element.getValue();
    if (value instanceof RPossibleCall) {
      final RPossibleCall call = (RPossibleCall)value;
      // Should examples and setup/teardown calls never expand, whatever the base model would
      // decide.
      if (ShouldaUtil.isExampleCall(call) || ShouldaUtil.isContextBeforeAfterCall(call)) {
        return true;
      }
    }
    return super.isAlwaysLeaf(element);
  }

  @Override
  public boolean isAlwaysShowsPlus(final StructureViewTreeElement element) {
    final Object value = element.getValue();
    // Parsed as (call && group) || super: context groups always show the expand sign, even before
    // their children are computed.
    return value instanceof RPossibleCall && ShouldaUtil.isExampleGroupCall((RPossibleCall)value) || super.isAlwaysShowsPlus(element);
  }
}
