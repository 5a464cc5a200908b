// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLUtil.
package org.jetbrains.yaml;

public class YAMLUtil {
}
