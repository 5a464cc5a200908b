/*
 * Lists the children of a container value in pages of at most MAX_ELEMENTS_TO_SHOW, asking the
 * node to offer more when elements remain. doComputeChildren takes one of two paths, chosen by the
 * frame's features: fetching just the next slice from the debugger, or fetching every variable at
 * once. myNumberLastShownElement carries the paging position between calls, and subclasses control
 * sorting through alreadySorted.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;

import java.util.Arrays;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.model.RubyValue;
import org.rubyforge.debugcommons.model.RubyVariable;

public abstract class RubyCompositeValue extends RubyDebugValue {

  private static final int MAX_ELEMENTS_TO_SHOW = 100;

  private Integer mySize = null;
  /**
   * Null until the first page is shown, afterwards the index where the next page starts.
   */
  private Integer myNumberLastShownElement = null;

  public RubyCompositeValue(final Project project,
                            final XSourcePosition position,
                            @NotNull String name,
                            @NotNull RubyValue value,
                            final boolean canEvaluate,
                            final RubyStackFrame frame,
                            @NotNull final Icon icon) {
    super(project, position, name, value, canEvaluate, frame, icon);
  }

  /**
   * Reads the element count from the "size" entry of the owning variable's additional tags; the
   * asserts require partial-variable support and that entry to be present.
   */
  private int getSize() {
    if (mySize == null) {
      assert myFrame.getFeatures().isPartialInstanceVariablesSupported();
      assert myValue.getOwner().getVariableInfo().getAdditionalTags() != null;
      final String result = myValue.getOwner().getVariableInfo().getAdditionalTags().get("size");
      assert result != null;
      return Integer.parseInt(result);
    }
    return mySize;
  }

  protected boolean alreadySorted() {
    return false;
  }

  @Override
  protected final void doComputeChildren(@NotNull final XCompositeNode node) throws RubyDebuggerException {
    // Starts where the previous page ended, or at element 0 on the first call.
    int from = myNumberLastShownElement != null ? myNumberLastShownElement : 0;
    if (myFrame.getFeatures().isPartialInstanceVariablesSupported()) {
      RubyDebuggerSupportUtils.addRubyVariablesToNode(myProject, myPosition, node,
                                                      myValue.getVariablesSubsequence(from, MAX_ELEMENTS_TO_SHOW),
                                                      myFrame, false, alreadySorted());
      myNumberLastShownElement = from + MAX_ELEMENTS_TO_SHOW;
      // With 250 elements: the first call shows 0–99 and offers 150 more, the second shows 100–199
      // and offers 50, and the third shows the rest and offers none, since 300 is not below 250.
      if (myNumberLastShownElement < getSize()) {
        node.tooManyChildren(getSize() - myNumberLastShownElement);
      }
      return;
    }
    final RubyVariable[] variables = myValue.getVariables();
    int to = variables.length;
    boolean isTooManyChildren = false;
    if (variables.length > MAX_ELEMENTS_TO_SHOW) {
      // Only the first call is limited here: with 250 elements it shows 0–99 and offers 150 more,
      // and the next call has from at 100 and to at 250, adding the rest in one piece.
      if (myNumberLastShownElement == null) {
        to = MAX_ELEMENTS_TO_SHOW;
        myNumberLastShownElement = MAX_ELEMENTS_TO_SHOW;
        isTooManyChildren = true;
      }
    }
    RubyDebuggerSupportUtils.addRubyVariablesToNode(myProject, myPosition, node,
                                                    Arrays.copyOfRange(variables, from, to),
                                                    myFrame, false , alreadySorted());
    if (isTooManyChildren) {
      node.tooManyChildren(variables.length - MAX_ELEMENTS_TO_SHOW);
    }
  }
}
