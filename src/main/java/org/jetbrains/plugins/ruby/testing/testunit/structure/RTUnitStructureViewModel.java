/*
 * Structure-view model for Test::Unit files that roots the tree at an RTUnitStructureViewElement
 * for the file. It treats test closures and their setup/teardown calls as leaves and auto-expands
 * every container. When test-closure syntax is allowed, it adds block calls to the classes the
 * base model considers suitable.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.openapi.editor.Editor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewModel;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitStructureViewModel extends RubyStructureViewModel {

  protected final static Class[] TUNIT_SUITABLE_CLASSES;

  static {
    // Copies the base array into one that is a slot longer: with n base classes the copy has n+1
    // entries, and the last one, at index n, stays null until the next line fills it with
    // RBlockCall.
    TUNIT_SUITABLE_CLASSES = Arrays.copyOf(SUITABLE_CLASSES, SUITABLE_CLASSES.length + 1, Class[].class);
    TUNIT_SUITABLE_CLASSES[SUITABLE_CLASSES.length] = RBlockCall.class;
  }

  /**
   * Set once by the constructor and fixed for the model's life; it picks which suitable-class
   * array is returned.
   */
  private final boolean myAllowTestClosureSyntax;

  public RTUnitStructureViewModel(RFile psiFile,
                                  @Nullable Editor editor,
                                  final boolean allowTestClosureSyntax) {
    super(psiFile, editor);
    myAllowTestClosureSyntax = allowTestClosureSyntax;
  }

  @Override
  @NotNull
  public StructureViewTreeElement getRoot() {
    return new RTUnitStructureViewElement(getPsiFile(), false);
  }

  @Override
  public boolean isAlwaysLeaf(final StructureViewTreeElement element) {
    if (super.isAlwaysLeaf(element)) return true;
    Object value = element.getValue();
    // Only calls that qualify as test closures or setup/teardown are forced to be leaves, so
    // nothing inside them is shown as children; other elements follow the base rule.
    return value instanceof RPossibleCall &&
           (TestUnitUtil.isTestClosureCall((RPossibleCall)value) || TestUnitUtil.isTestClosureSetupTeardownCall((RPossibleCall)value));
  }

  @Override
  public boolean isAutoExpand(@NotNull StructureViewTreeElement element) {
    // Any container node expands automatically, on top of what the base model already expands.
    return super.isAutoExpand(element) || element.getValue() instanceof RContainer;
  }

  @Override
  @NotNull
  protected Class[] getSuitableClasses() {
    // Without closure syntax the base array is returned unchanged, so block calls get no added
    // standing.
    return myAllowTestClosureSyntax ? TUNIT_SUITABLE_CLASSES : SUITABLE_CLASSES;
  }
}
