// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.MapParameterTypeManager.
package org.jetbrains.plugins.cucumber;

import java.util.HashMap;
import java.util.Map;

/** Parameter types held in a map from name to regular expression. */
public class MapParameterTypeManager implements ParameterTypeManager {
  public static final MapParameterTypeManager DEFAULT = new MapParameterTypeManager(CucumberUtil.STANDARD_PARAMETER_TYPES);

  private final Map<String, String> myParameterTypes;

  public MapParameterTypeManager(Map<String, String> parameterTypes) {
    myParameterTypes = new HashMap<>(parameterTypes);
  }

  @Override
  public String getParameterTypeValue(String name) {
    return myParameterTypes.get(name);
  }
}
