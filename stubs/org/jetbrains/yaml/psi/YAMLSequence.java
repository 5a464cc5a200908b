// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLSequence.
package org.jetbrains.yaml.psi;

import java.util.List;

/** A block or flow sequence. */
public interface YAMLSequence extends YAMLValue {
  List<YAMLSequenceItem> getItems();
}
