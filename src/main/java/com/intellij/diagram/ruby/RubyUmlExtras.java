/*
 * Supplies Ruby diagram extras: a drag-and-drop provider held as one instance per extras object,
 * and the framework's default add-element action.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.actions.DiagramDefaultAddElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyUmlExtras extends DiagramExtras<RContainer> {

  private final RubyUmlDnDSupport dndSupport = new RubyUmlDnDSupport();

  public DiagramDnDProvider<RContainer> getDnDProvider() {
    return dndSupport;
  }

  public DiagramAddElementAction getAddElementHandler() {
    // A fresh default action is built on each call.
    return new DiagramDefaultAddElementAction();
  }
}
