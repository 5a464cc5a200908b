/*
 * Defines three groups of members that a Ruby node can show, namely fields, methods and constants,
 * and places an element in a group by checking its PSI type.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.icons.AllIcons;

import icons.RubyIcons;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RubyUmlCategoryManager implements DiagramNodeContentManager {

  public static final DiagramCategory FIELDS = new DiagramCategory("Fields", RubyIcons.Ruby.Nodes.Variable);
  public static final DiagramCategory METHODS = new DiagramCategory("Methods", AllIcons.Nodes.Method);
  public static final DiagramCategory CONSTANTS = new DiagramCategory("Constants", AllIcons.Nodes.Constant);

  /**
   * Order in this array is the order in which getContentCategories reports the groups.
   */
  private static final DiagramCategory[] CATEGORIES =
    new DiagramCategory[]{FIELDS, METHODS, CONSTANTS};

  @Override
  public DiagramCategory[] getContentCategories() {
    return CATEGORIES;
  }

  @Override
  public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
    if (FIELDS.equals(category)) {
      return element instanceof RField;
    }
    else if (METHODS.equals(category)) {
      return element instanceof RMethod;
    }
    else if (CONSTANTS.equals(category)) {
      return element instanceof RConstant;
    }
    else {
      return false;
    }
  }

}
