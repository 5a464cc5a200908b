// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateImpl.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;

/** A template with a key and a group, as the live template settings hold it. */
public class TemplateImpl extends Template {
  private final String myKey;
  private final String myGroupName;
  private String myDescription;

  public TemplateImpl(String key, String group) {
    this(key, "", group);
  }

  public TemplateImpl(String key, String string, String group) {
    myKey = key;
    myGroupName = group;
    setString(string == null ? "" : string);
  }

  public String getKey() {
    return myKey;
  }

  public String getGroupName() {
    return myGroupName;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    myDescription = description;
  }

  public TemplateImpl copy() {
    TemplateImpl copy = new TemplateImpl(myKey, getString(), myGroupName);
    copy.myVariables.addAll(myVariables);
    copy.myDescription = myDescription;
    copy.setToReformat(isToReformat());
    copy.setToIndent(isToIndent());
    return copy;
  }
}
