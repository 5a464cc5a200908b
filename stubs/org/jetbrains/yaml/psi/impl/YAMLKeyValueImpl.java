// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.impl.YAMLKeyValueImpl.
package org.jetbrains.yaml.psi.impl;

public class YAMLKeyValueImpl {
}
