// Stand-in for the host platform's com.intellij.codeInsight.daemon.LineMarkerInfo.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.SeparatorPlacement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.event.MouseEvent;

/** A gutter mark for an element: icon, tooltip, click handler, and an optional separator line. */
public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final TextRange myRange;
  private final Icon myIcon;
  private final int myUpdatePass;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;
  private final GutterIconRenderer.Alignment myAlignment;
  public Color separatorColor;
  public SeparatorPlacement separatorPlacement;

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
    this(element, range, icon, 0, tooltipProvider, navHandler, alignment);
  }

  public LineMarkerInfo(T element, TextRange range, Icon icon, int updatePass, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
    myElement = element;
    myRange = range;
    myIcon = icon;
    myUpdatePass = updatePass;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
    myAlignment = alignment;
  }

  public T getElement() {
    return myElement;
  }

  public TextRange getRange() {
    return myRange;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getLineMarkerTooltip() {
    return myTooltipProvider == null ? null : myTooltipProvider.fun(myElement);
  }

  public GutterIconRenderer.Alignment getAlignment() {
    return myAlignment;
  }

  public void navigate(MouseEvent event) {
    if (myNavigationHandler != null) myNavigationHandler.navigate(event, myElement);
  }
}
