// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** A value's node: keeps what the value presented and the children it added. */
public class XValueNodeImpl implements XValueNode, XCompositeNode {
  private final String myName;
  private final XValue myValue;
  private XValuePresentation myPresentation;
  private boolean myHasChildren;
  private XFullValueEvaluator myFullValueEvaluator;
  private final List<XValueNodeImpl> myChildren = new ArrayList<>();
  private String myErrorMessage;
  private boolean myAlreadySorted;

  public XValueNodeImpl(String name, XValue value) {
    myName = name;
    myValue = value;
  }

  public String getName() {
    return myName;
  }

  public XValue getValueContainer() {
    return myValue;
  }

  public XValuePresentation getValuePresentation() {
    return myPresentation;
  }

  public boolean hasChildren() {
    return myHasChildren;
  }

  public String getErrorMessage() {
    return myErrorMessage;
  }

  @Override
  public void setPresentation(Icon icon, XValuePresentation presentation, boolean hasChildren) {
    myPresentation = presentation;
    myHasChildren = hasChildren;
  }

  @Override
  public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
    setPresentation(icon, new com.intellij.xdebugger.frame.presentation.XRegularValuePresentation(value, type), hasChildren);
  }

  @Override
  public void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator) {
    myFullValueEvaluator = fullValueEvaluator;
  }

  /**
   * The "last" flag is ignored here, and children are kept in the order given.
   */
  @Override
  public void addChildren(XValueChildrenList children, boolean last) {
    for (int i = 0; i < children.size(); i++) myChildren.add(new XValueNodeImpl(children.getName(i), children.getValue(i)));
  }

  /**
   * This stub does nothing, unlike the platform, which adds a node that loads the remaining
   * children.
   */
  @Override
  public void tooManyChildren(int remaining) {
  }

  @Override
  public void setAlreadySorted(boolean alreadySorted) {
    myAlreadySorted = alreadySorted;
  }

  @Override
  public void setErrorMessage(String errorMessage) {
    myErrorMessage = errorMessage;
  }

  /**
   * This stub always reports false; in the platform, a node reports true once it has left its
   * tree.
   */
  @Override
  public boolean isObsolete() {
    return false;
  }
}
