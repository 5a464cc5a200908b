/*
 * Tag element for the SLIM_FILTER element type, built on the XML tag implementation, that prints
 * as "Slim Filter".
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.psi.impl.source.xml.XmlTagImpl;

import org.jetbrains.plugins.slim.psi.SlimElementTypes;

public class SlimFilterImpl extends XmlTagImpl {
  public SlimFilterImpl() {
    super(SlimElementTypes.SLIM_FILTER);
  }

  @Override
  public String toString() {
    return "Slim Filter";
  }
}
