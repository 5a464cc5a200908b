// Stand-in for the host platform's com.intellij.execution.configurations.ParametersList.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The parameters of a command line: plain ones first, then named groups of them, in order. */
public class ParametersList implements Cloneable {
  private List<String> myParameters = new ArrayList<>();
  private List<ParamsGroup> myGroups = new ArrayList<>();

  public String get(int index) {
    return getList().get(index);
  }

  public void set(int index, String parameter) {
    myParameters.set(index, parameter);
  }

  public int size() {
    return getList().size();
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public void add(String parameter) {
    // This stub stores the text as given. The platform's add first expands ${NAME} macros from
    // path macros and environment variables.
    myParameters.add(parameter);
  }

  public void add(String name, String value) {
    add(name);
    add(value);
  }

  public void addAt(int index, String parameter) {
    myParameters.add(index, parameter);
  }

  public void addAll(String... parameters) {
    addAll(Arrays.asList(parameters));
  }

  public void addAll(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public void prepend(String parameter) {
    addAt(0, parameter);
  }

  public void prependAll(String... parameters) {
    myParameters.addAll(0, Arrays.asList(parameters));
  }

  public void addParametersString(String parameters) {
    addAll(parse(parameters));
  }

  /** Replaces the parameter by the replacement (an empty one removes it), or appends the replacement. */
  public void replaceOrAppend(String parameter, String replacement) {
    if (!replace(parameter, replacement) && !replacement.isEmpty()) add(replacement);
  }

  /** Replaces the parameter by the replacement (an empty one removes it), or prepends the replacement. */
  public void replaceOrPrepend(String parameter, String replacement) {
    if (!replace(parameter, replacement) && !replacement.isEmpty()) prepend(replacement);
  }

  private boolean replace(String parameter, String replacement) {
    int index = myParameters.indexOf(parameter);
    if (index < 0) return false;
    if (replacement.isEmpty()) myParameters.remove(index);
    else myParameters.set(index, replacement);
    return true;
  }

  public void clearAll() {
    myParameters.clear();
    myGroups.clear();
  }

  public ParamsGroup addParamsGroup(String groupId) {
    return addParamsGroup(new ParamsGroup(groupId));
  }

  public ParamsGroup addParamsGroup(ParamsGroup group) {
    myGroups.add(group);
    return group;
  }

  public ParamsGroup addParamsGroupAt(int index, ParamsGroup group) {
    myGroups.add(index, group);
    return group;
  }

  public ParamsGroup addParamsGroupAt(int index, String groupId) {
    return addParamsGroupAt(index, new ParamsGroup(groupId));
  }

  public int getParamsGroupsCount() {
    return myGroups.size();
  }

  public List<ParamsGroup> getParamsGroups() {
    return Collections.unmodifiableList(myGroups);
  }

  public ParamsGroup getParamsGroupAt(int index) {
    return myGroups.get(index);
  }

  public ParamsGroup removeParamsGroup(int index) {
    return myGroups.remove(index);
  }

  /** The plain parameters and then the groups' ones. */
  public List<String> getList() {
    List<String> result = new ArrayList<>(myParameters);
    for (ParamsGroup group : myGroups) result.addAll(group.getParameters());
    return Collections.unmodifiableList(result);
  }

  public List<String> getParameters() {
    return getList();
  }

  public String[] getArray() {
    return getList().toArray(new String[0]);
  }

  public String getParametersString() {
    return join(getList());
  }

  /** Joins parameters with spaces, quoting those with spaces or quotes in them. */
  public static String join(Collection<String> parameters) {
    StringBuilder result = new StringBuilder();
    for (String parameter : parameters) {
      if (result.length() > 0) result.append(' ');
      if (parameter.isEmpty() || parameter.contains(" ") || parameter.contains("\t") || parameter.contains("\"")) {
        result.append('"').append(parameter.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
      }
      else {
        result.append(parameter);
      }
    }
    return result.toString();
  }

  public static String join(String... parameters) {
    return join(Arrays.asList(parameters));
  }

  /** Splits a parameter string at unquoted white space; double quotes group, a backslash escapes a quote. */
  public static String[] parse(String string) {
    List<String> result = new ArrayList<>();
    if (string == null) return new String[0];
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean hasToken = false;
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (c == '\\' && i + 1 < string.length() && string.charAt(i + 1) == '"') {
        current.append('"');
        hasToken = true;
        i++;
      }
      else if (c == '"') {
        inQuotes = !inQuotes;
        hasToken = true;
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (hasToken) result.add(current.toString());
        current.setLength(0);
        hasToken = false;
      }
      else {
        current.append(c);
        hasToken = true;
      }
    }
    if (hasToken) result.add(current.toString());
    return result.toArray(new String[0]);
  }

  @Override
  public ParametersList clone() {
    try {
      ParametersList clone = (ParametersList)super.clone();
      clone.myParameters = new ArrayList<>(myParameters);
      clone.myGroups = new ArrayList<>();
      for (ParamsGroup group : myGroups) clone.myGroups.add(group.clone());
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return getList().toString();
  }
}
