// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLMapping.
package org.jetbrains.yaml.psi;

import java.util.Collection;

/** A block or flow mapping: its key-value pairs in the order written. */
public interface YAMLMapping extends YAMLValue {
  Collection<YAMLKeyValue> getKeyValues();

  YAMLKeyValue getKeyValueByKey(String keyText);
}
