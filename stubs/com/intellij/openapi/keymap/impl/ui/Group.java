// Stand-in for the host platform's com.intellij.openapi.keymap.impl.ui.Group.
package com.intellij.openapi.keymap.impl.ui;

import com.intellij.openapi.keymap.KeymapGroup;

import java.util.ArrayList;
import java.util.List;

/** A named group of action ids and sub-groups. */
public class Group implements KeymapGroup {
  private final String myName;
  private final List<Object> myChildren = new ArrayList<>();

  public Group(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  @Override
  public void addActionId(String id) {
    myChildren.add(id);
  }

  @Override
  public void addGroup(KeymapGroup group) {
    myChildren.add(group);
  }

  public List<Object> getChildren() {
    return myChildren;
  }

  /** The number of action ids in the group and its sub-groups. */
  public int getSize() {
    int size = 0;
    for (Object child : myChildren) size += child instanceof Group ? ((Group)child).getSize() : 1;
    return size;
  }

  @Override
  public String toString() {
    return myName;
  }
}
