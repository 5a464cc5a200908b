/*
 * Renders one hash entry as "key => value". Each side may start with a "{type} " comment, taken
 * from that key or value for the stored place, and is followed by that side's own presentation.
 * Both renderValue overloads share one path, and the node argument is ignored.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.evaluate.XValueCompactPresentation;
import com.intellij.xdebugger.impl.ui.tree.XValueExtendedPresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyHashItemPresentation extends XValueExtendedPresentation implements XValueCompactPresentation {
  @NotNull
  private final RubyDebugValue myKey;
  @NotNull
  private final RubyDebugValue myValue;
  @NotNull
  private final XValuePlace myPlace;

  public RubyHashItemPresentation(@NotNull RubyDebugValue key, @NotNull RubyDebugValue value, @NotNull XValuePlace place) {
    myKey = key;
    myValue = value;
    myPlace = place;
  }

  @Override
  public void renderValue(@NotNull XValueTextRenderer renderer) {
    renderValue(renderer, null);
  }

  @Override
  @NotNull
  public String getSeparator() {
    // An empty separator, together with isShowName returning false, keeps the node from showing
    // its name before the rendered pair.
    return "";
  }

  @Override
  public boolean isShowName() {
    return false;
  }

  @Override
  public void renderValue(@NotNull XValueTextRenderer renderer, @Nullable XValueNodeImpl node) {
    renderDescriptor(myKey, renderer);
    renderer.renderComment(" => ");
    renderDescriptor(myValue, renderer);
  }

  private void renderDescriptor(@NotNull final RubyDebugValue debugValue, @NotNull final XValueTextRenderer renderer) {
    String type = debugValue.getPresentableTypeName(myPlace);
    // When getPresentableTypeName yields null the type prefix is left out, so only the value's own
    // text appears for that side.
    if (type != null) {
      renderer.renderComment("{" + type + "} ");
    }

    final XValuePresentation presentation = debugValue.getPresentation(myPlace);
    presentation.renderValue(renderer);
  }
}
