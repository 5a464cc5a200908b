// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateImpl.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.openapi.util.TextRange;

import java.util.HashMap;
import java.util.Map;

/** A template with a key and a group, as the live template settings hold it. */
public class TemplateImpl extends Template {
  private final String myKey;
  private final String myGroupName;
  private String myDescription;
  /** For an inline template, the range of the document's text that it was built on and lies over; null: it goes in at the caret. */
  private TextRange myInlineRange;
  /** The contexts (by id) where the template is on or off; a context not named takes the setting of the one it is based on. */
  private final Map<String, Boolean> myContexts = new HashMap<>();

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

  public TextRange getInlineRange() {
    return myInlineRange;
  }

  public void setInlineRange(TextRange range) {
    myInlineRange = range;
  }

  public void setContextEnabled(String contextId, boolean enabled) {
    myContexts.put(contextId, enabled);
  }

  public boolean isContextEnabled(TemplateContextType context) {
    for (TemplateContextType type = context; type != null; type = type.getBaseContextType()) {
      Boolean enabled = myContexts.get(type.getContextId());
      if (enabled != null) return enabled;
    }
    return false;
  }

  public TemplateImpl copy() {
    TemplateImpl copy = new TemplateImpl(myKey, getString(), myGroupName);
    copy.myVariables.addAll(myVariables);
    copy.myDescription = myDescription;
    copy.myContexts.putAll(myContexts);
    copy.setToReformat(isToReformat());
    copy.setToIndent(isToIndent());
    return copy;
  }
}
