// Stand-in for the host platform's com.intellij.openapi.actionSystem.DefaultActionGroup.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A group whose children are a plain list. */
public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    addAll(actions);
  }

  public DefaultActionGroup(List<? extends AnAction> actions) {
    addAll(actions);
  }

  public DefaultActionGroup(String name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(String name, List<? extends AnAction> actions) {
    super(name, false);
    addAll(actions);
  }

  public synchronized void add(AnAction action) {
    myChildren.add(action);
  }

  public synchronized void addAction(AnAction action) {
    add(action);
  }

  public final void addAll(AnAction... actions) {
    addAll(Arrays.asList(actions));
  }

  public final synchronized void addAll(List<? extends AnAction> actions) {
    myChildren.addAll(actions);
  }

  public final void addAll(ActionGroup group) {
    addAll(group.getChildren(null));
  }

  public final void addSeparator() {
    add(Separator.getInstance());
  }

  public final void addSeparator(String text) {
    add(text == null ? Separator.getInstance() : new Separator(text));
  }

  public synchronized void remove(AnAction action) {
    myChildren.remove(action);
  }

  public synchronized void removeAll() {
    myChildren.clear();
  }

  @Override
  public synchronized AnAction[] getChildren(AnActionEvent e) {
    return myChildren.toArray(EMPTY_ARRAY);
  }
}
