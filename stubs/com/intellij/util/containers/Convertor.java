// Stand-in for the host platform's com.intellij.util.containers.Convertor.
package com.intellij.util.containers;

@FunctionalInterface
public interface Convertor<Src, Dst> {
  Dst convert(Src o);
}
