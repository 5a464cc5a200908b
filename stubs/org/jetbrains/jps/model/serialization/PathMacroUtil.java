// Stand-in for the host platform's org.jetbrains.jps.model.serialization.PathMacroUtil.
package org.jetbrains.jps.model.serialization;

public class PathMacroUtil {
}
