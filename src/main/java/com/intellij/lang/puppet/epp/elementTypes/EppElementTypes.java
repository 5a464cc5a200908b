/*
 * Declares the EPP element types: block types for template text, the outer EPP regions and
 * parameter lists, plus an opener and a closer token for each kind of tag.
 */
package com.intellij.lang.puppet.epp.elementTypes;

import com.intellij.lang.puppet.epp.EppLanguage;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IElementType;

public interface EppElementTypes {
  IElementType EPP_TEMPLATE_BLOCK = new EppElementType("EPP_TEMPLATE_BLOCK");
  IElementType EPP_OUTER_BLOCK = new EppElementType("EPP_OUTER_BLOCK");
  /**
   * Template data type: its text is taken from EPP_TEMPLATE_BLOCK tokens, and EPP_OUTER_BLOCK
   * stands in for the EPP regions cut out of the template-language tree.
   */
  IElementType EPP_TEMPLATE_DATA = new TemplateDataElementType("EPP_TEMPLATE_DATA", EppLanguage.INSTANCE,
    EPP_TEMPLATE_BLOCK, EPP_OUTER_BLOCK);

  IElementType EPP_PARAMETERS_BLOCK = new EppElementType("EPP_PARAMETERS_BLOCK");

  IElementType EPP_EXPRESSION_OPENER = new EppElementType("%<");
  IElementType EPP_EXPRESSION_CLOSER = new EppElementType("%>");
  IElementType EPP_PARAMETER_OPENER = new EppElementType("<%|");
  IElementType EPP_PARAMETER_CLOSER = new EppElementType("|%>");
  IElementType EPP_LITERAL_OPENER = new EppElementType("<%%");
  IElementType EPP_LITERAL_CLOSER = new EppElementType("%%>");
}
