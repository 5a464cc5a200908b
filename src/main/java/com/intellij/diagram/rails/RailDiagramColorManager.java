/*
 * Supplies the colors for Rails model diagrams. Node bodies follow the current theme's default
 * background and foreground. Headers show whether a class belongs to a project module, and edges
 * show whether their relationship is marked invalid. Each color is a JBColor pair, with the
 * light-theme value first and the dark-theme value second.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.ui.JBColor;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RailDiagramColorManager extends DiagramColorManager {
  /**
   * The light and dark values are equal, so a valid relationship line looks the same in both
   * themes, as do the error and gem colors below.
   */
  private static final Color OK_LINE_COLOR = new JBColor(new Color(164, 198, 255), new Color(164, 198, 255));
  private static final Color ERROR_LINE_COLOR = new JBColor(new Color(244, 47, 51), new Color(244, 47, 51));

  /**
   * This is public so other diagram code can reuse the header tint, and it is the only constant
   * here with a distinct dark-theme value.
   */
  public static final Color HEADER_COLOR = new JBColor(new Color(224, 236, 255), new Color(76, 84, 97));

  private static final Color GEMS_COLOR = new JBColor(new Color(255, 255, 228), new Color(255, 255, 228));

  @NotNull
  @Override
  public Color getNodeBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode node, Object element, boolean selected) {
    return JBColor.background();
  }

  @NotNull
  @Override
  public Color getNodeForeground(@NotNull DiagramBuilder builder, @NotNull DiagramNode node, Object element, boolean selected) {
    return JBColor.foreground();
  }

  @NotNull
  @Override
  public Color getNodeHeaderBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode node, Object element) {
    // Classes outside any module (e.g. from gems) get a distinct header color
    if (element instanceof RClass) {
      // A null module means the class sits outside the project's modules; elements that are not
      // RClass skip this lookup and get HEADER_COLOR.
      Module module = ModuleUtilCore.findModuleForPsiElement((PsiElement)element);
      if (module == null) {
        return GEMS_COLOR;
      }
    }
    return HEADER_COLOR;
  }

  @NotNull
  @Override
  public Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge edge) {
    // The cast assumes every edge in this diagram carries a RailsUmlRelationship, and any other
    // relationship type would throw ClassCastException.
    RailsUmlRelationship relationship = (RailsUmlRelationship)edge.getRelationship();
    return relationship.isInvalid() ? ERROR_LINE_COLOR : OK_LINE_COLOR;
  }
}
