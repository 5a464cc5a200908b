/*
 * Represents one hash entry as a debugger value. The constructor that takes key and value infos
 * wraps each side in its own debug value. Both its presentation (a RubyHashItemPresentation) and
 * its two children then come from those values. With the shorter constructor both stay null: the
 * presentation falls back to the descriptor's own string and type, and children come from the
 * superclass. It offers no icon and no modifier.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueModifier;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import java.util.Arrays;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.rubyforge.debugcommons.model.RubyValue;
import org.rubyforge.debugcommons.model.RubyVariable;
import org.rubyforge.debugcommons.model.RubyVariableInfo;

/**
 * @see RubyHashItemPresentation
 */
public class RubyHashItemValue extends RubyDebugValue {
  /**
   * Null unless the constructor taking key and value infos ran; getPresentation and
   * computeChildren test this field and the next one together.
   */
  @Nullable
  private RubyDebugValue myKeyDebugValue = null;
  @Nullable
  private RubyDebugValue myValueDebugValue = null;

  public RubyHashItemValue(Project project,
                           XSourcePosition sourcePosition,
                           @NotNull String name,
                           @NotNull RubyValue descriptor,
                           RubyStackFrame frame) {
    super(project, sourcePosition, name, descriptor, false, frame);
  }

  public RubyHashItemValue(Project project,
                           XSourcePosition sourcePosition,
                           @NotNull String name,
                           @NotNull RubyValue descriptor,
                           RubyStackFrame frame,
                           @NotNull RubyVariableInfo keyInfo,
                           @NotNull RubyVariableInfo variableInfo) {
    super(project, sourcePosition, name, descriptor, false, frame);

    // Key and value become variables with the same owner as the entry's descriptor, then each
    // becomes its own debug value through RubyDebugValueFactory, named after its variable.
    RubyVariable variable = new RubyVariable(variableInfo, descriptor.getOwner());
    RubyVariable key = new RubyVariable(keyInfo, descriptor.getOwner());
    myKeyDebugValue = RubyDebugValueFactory.create(project, sourcePosition, frame, key.getName(), key, true);
    myValueDebugValue = RubyDebugValueFactory.create(project, sourcePosition, frame, variable.getName(), variable, true);
  }

  @Nullable
  @Override
  protected Icon computeIconForNode(@NotNull XValueNode node) {
    return null;
  }

  @NotNull
  @Override
  public XValuePresentation getPresentation(@NotNull XValuePlace attributes) {
    if (myKeyDebugValue == null || myValueDebugValue == null) {
      // Fallback path: the descriptor's presentation string, converted to the IDE encoding, is
      // shown with its reference type name and " => " as the separator.
      String valuePresentationString = RubyDebuggerSupportUtils.getRubyValuePresentationString(myValue);
      String typePresentationString = myValue.getReferenceTypeName();

      valuePresentationString = RubyDebuggerSupportUtils.convertToIdeEncoding(valuePresentationString);

      return new XRegularValuePresentation(valuePresentationString, typePresentationString, " => ");
    }

    return new RubyHashItemPresentation(myKeyDebugValue, myValueDebugValue, attributes);
  }

  @Override
  public XValueModifier getModifier() {
    return null;
  }

  /**
   * Declared final, so subclasses cannot change how the key and value become the entry's children.
   */
  public final void computeChildren(@NotNull XCompositeNode node) {
    if (myKeyDebugValue != null && myValueDebugValue != null) {
      // key and value are shown as the two children of the hash item
      RubyDebuggerSupportUtils.addRubyVariablesToNode(node, Arrays.asList(myKeyDebugValue, myValueDebugValue), true, true);
    }
    else {
      // Without both wrapped values, the superclass computes the children.
      super.computeChildren(node);
    }
  }
}
