// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLScalar.
package org.jetbrains.yaml.psi;

/** A scalar value; its text value has quotes and escapes resolved. */
public interface YAMLScalar extends YAMLValue {
  String getTextValue();
}
