// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateBuilderImpl.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Builds a template over a container element's text: each replaced part becomes a variable.
 * Running it puts the template's expansion in place of the container's text.
 */
public class TemplateBuilderImpl implements TemplateBuilder {
  private final PsiElement myContainer;
  private final List<Replacement> myReplacements = new ArrayList<>();
  private int myEndOffset = -1;
  private int myCounter;

  private static final class Replacement {
    final int start;
    final int end;
    final String variable;
    final Expression expression;
    final String dependsOn;
    final boolean alwaysStopAt;

    Replacement(int start, int end, String variable, Expression expression, String dependsOn, boolean alwaysStopAt) {
      this.start = start;
      this.end = end;
      this.variable = variable;
      this.expression = expression;
      this.dependsOn = dependsOn;
      this.alwaysStopAt = alwaysStopAt;
    }
  }

  public TemplateBuilderImpl(PsiElement container) {
    myContainer = container;
  }

  private static int start(PsiElement element) {
    return element.getTextRange().getStartOffset();
  }

  private static int end(PsiElement element) {
    return element.getTextRange().getEndOffset();
  }

  private int relStart(PsiElement element) {
    return start(element) - start(myContainer);
  }

  private void add(PsiElement element, TextRange range, String variable, Expression expression, String dependsOn, boolean stop) {
    int base = relStart(element);
    int from = range == null ? base : base + range.getStartOffset();
    int to = range == null ? base + end(element) - start(element) : base + range.getEndOffset();
    myReplacements.add(new Replacement(from, to, variable == null ? "__Variable" + myCounter++ : variable, expression, dependsOn, stop));
  }

  @Override
  public void replaceElement(PsiElement element, String replacementText) {
    add(element, null, null, new TextExpression(replacementText), null, true);
  }

  @Override
  public void replaceElement(PsiElement element, TextRange rangeWithinElement, String replacementText) {
    add(element, rangeWithinElement, null, new TextExpression(replacementText), null, true);
  }

  @Override
  public void replaceElement(PsiElement element, Expression expression) {
    add(element, null, null, expression, null, true);
  }

  @Override
  public void replaceElement(PsiElement element, String varName, Expression expression, boolean alwaysStopAt) {
    add(element, null, varName, expression, null, alwaysStopAt);
  }

  @Override
  public void replaceElement(PsiElement element, TextRange rangeWithinElement, Expression expression) {
    add(element, rangeWithinElement, null, expression, null, true);
  }

  public void replaceElement(PsiElement element, TextRange rangeWithinElement, String varName, Expression expression,
                             boolean alwaysStopAt) {
    add(element, rangeWithinElement, varName, expression, null, alwaysStopAt);
  }

  /** The element takes the value of another variable. */
  public void replaceElement(PsiElement element, String varName, String dependantVariableName, boolean alwaysStopAt) {
    add(element, null, varName, null, dependantVariableName, alwaysStopAt);
  }

  @Override
  public void setEndVariableAfter(PsiElement element) {
    myEndOffset = relStart(element) + end(element) - start(element);
  }

  /** A template that lies over the container's text, where it was built, rather than going in at the caret. */
  public Template buildInlineTemplate() {
    TemplateImpl template = build();
    template.setInlineRange(myContainer.getTextRange());
    return template;
  }

  private TemplateImpl build() {
    String text = myContainer.getText();
    List<Replacement> sorted = new ArrayList<>(myReplacements);
    sorted.sort(Comparator.comparingInt(r -> r.start));
    TemplateImpl template = new TemplateImpl("", "");
    template.setString("");
    List<String> declared = new ArrayList<>();
    int at = 0;
    for (Replacement r : sorted) {
      if (r.start < at) continue;
      appendText(template, text, at, r.start);
      if (!declared.contains(r.variable)) {
        declared.add(r.variable);
        Expression value = r.expression;
        if (value == null && r.dependsOn != null) {
          String depends = r.dependsOn;
          value = new Expression() {
            @Override
            public String calculateText() {
              String v = template.valueOf(depends);
              return v == null ? "" : v;
            }
          };
        }
        template.addVariable(r.variable, value, r.alwaysStopAt);
      }
      template.addVariableSegment(r.variable);
      at = r.end;
    }
    appendText(template, text, at, text.length());
    if (myEndOffset == text.length()) template.addEndVariable();
    return template;
  }

  private void appendText(Template template, String text, int from, int to) {
    if (myEndOffset >= from && myEndOffset < to) {
      template.addTextSegment(text.substring(from, myEndOffset));
      template.addEndVariable();
      template.addTextSegment(text.substring(myEndOffset, to));
    }
    else if (from < to) {
      template.addTextSegment(text.substring(from, to));
    }
  }

  /** Puts the template's expansion in place of the container's text. */
  @Override
  public void run(Editor editor, boolean inline) {
    // The inline flag is ignored in this stub, unlike the platform's builder, which builds an
    // inline template when it is true; here the container's text is selected either way, and the
    // template's expansion replaces that selection.
    Template template = build();
    editor.getSelectionModel().setSelection(start(myContainer), end(myContainer));
    TemplateManager.getInstance(myContainer.getProject()).startTemplate(editor, template);
  }
}
