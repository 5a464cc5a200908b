// Stand-in for the host platform's com.intellij.util.AbstractPathMapper.
package com.intellij.util;

public class AbstractPathMapper {
}
