// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueChildrenList.
package com.intellij.xdebugger.frame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Named values and groups to add below a node. */
public class XValueChildrenList {
  public static final XValueChildrenList EMPTY = new XValueChildrenList(Collections.emptyList(), Collections.emptyList());

  private final List<String> myNames;
  private final List<XValue> myValues;
  private final List<XValueGroup> myTopGroups = new ArrayList<>();
  private final List<XValueGroup> myBottomGroups = new ArrayList<>();

  public XValueChildrenList() {
    this(new ArrayList<>(), new ArrayList<>());
  }

  /**
   * The stub ignores initialCapacity, but the platform sizes its name and value lists with it.
   */
  public XValueChildrenList(int initialCapacity) {
    this();
  }

  private XValueChildrenList(List<String> names, List<XValue> values) {
    myNames = names;
    myValues = values;
  }

  public static XValueChildrenList singleton(String name, XValue value) {
    XValueChildrenList list = new XValueChildrenList();
    list.add(name, value);
    return list;
  }

  public void add(String name, XValue value) {
    myNames.add(name);
    myValues.add(value);
  }

  public void add(XValue value) {
    add("", value);
  }

  public void addTopGroup(XValueGroup group) {
    myTopGroups.add(group);
  }

  public void addBottomGroup(XValueGroup group) {
    myBottomGroups.add(group);
  }

  public static XValueChildrenList bottomGroup(XValueGroup group) {
    XValueChildrenList list = new XValueChildrenList();
    list.addBottomGroup(group);
    return list;
  }

  public int size() {
    return myValues.size();
  }

  public String getName(int i) {
    return myNames.get(i);
  }

  public XValue getValue(int i) {
    return myValues.get(i);
  }

  public List<XValueGroup> getTopGroups() {
    return myTopGroups;
  }

  public List<XValueGroup> getBottomGroups() {
    return myBottomGroups;
  }
}
