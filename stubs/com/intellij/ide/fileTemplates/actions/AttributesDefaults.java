// Stand-in for the host platform's com.intellij.ide.fileTemplates.actions.AttributesDefaults.
package com.intellij.ide.fileTemplates.actions;

import java.util.HashMap;
import java.util.Map;

/** The values a "new file from template" dialog starts with: the file name and template variables. */
public class AttributesDefaults {
  private final String myDefaultName;
  private final Map<String, String> myNamesToValues = new HashMap<>();

  public AttributesDefaults(String defaultName) {
    myDefaultName = defaultName;
  }

  public AttributesDefaults() {
    this(null);
  }

  public String getDefaultFileName() {
    return myDefaultName;
  }

  public AttributesDefaults add(String attributeKey, String value) {
    myNamesToValues.put(attributeKey, value);
    return this;
  }

  public Map<String, String> getDefaultValues() {
    return myNamesToValues;
  }
}
