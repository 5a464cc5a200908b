// Stand-in for the host platform's com.intellij.codeInsight.template.Template.
package com.intellij.codeInsight.template;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Text with variables, written as $NAME$; $END$ marks where the caret goes. Expanding puts each
 * variable's value (or the value of the variable it depends on) in its place.
 */
public abstract class Template {
  public static final String END = "END";
  public static final String SELECTION = "SELECTION";

  /** A variable: its name, value and default, and whether the caret stops at it. */
  public static final class Variable {
    public final String name;
    public final Expression expression;
    public final Expression defaultValue;
    public final boolean alwaysStopAt;

    Variable(String name, Expression expression, Expression defaultValue, boolean alwaysStopAt) {
      this.name = name;
      this.expression = expression;
      this.defaultValue = defaultValue;
      this.alwaysStopAt = alwaysStopAt;
    }
  }

  protected final StringBuilder myText = new StringBuilder();
  protected final List<Variable> myVariables = new ArrayList<>();
  private boolean myToReformat;
  private boolean myToIndent = true;
  private int myUnnamed;

  public void addTextSegment(String text) {
    myText.append(text.replace("$", "$$"));
  }

  public void addVariable(String name, Expression expression, boolean alwaysStopAt) {
    addVariable(name, expression, expression, alwaysStopAt);
  }

  public void addVariable(String name, Expression expression, Expression defaultValue, boolean alwaysStopAt) {
    myVariables.add(new Variable(name, expression, defaultValue, alwaysStopAt));
  }

  /** An unnamed variable at the end of the text so far. */
  public void addVariable(Expression expression, boolean alwaysStopAt) {
    String name = "__Variable" + myUnnamed++;
    addVariable(name, expression, alwaysStopAt);
    addVariableSegment(name);
  }

  public void addVariableSegment(String name) {
    myText.append('$').append(name).append('$');
  }

  public void addEndVariable() {
    addVariableSegment(END);
  }

  public List<Variable> getVariables() {
    return myVariables;
  }

  public String getString() {
    return myText.toString();
  }

  public void setString(String string) {
    myText.setLength(0);
    myText.append(string);
  }

  public void setToReformat(boolean toReformat) {
    myToReformat = toReformat;
  }

  public boolean isToReformat() {
    return myToReformat;
  }

  public void setToIndent(boolean toIndent) {
    myToIndent = toIndent;
  }

  public boolean isToIndent() {
    return myToIndent;
  }

  /** The value of a variable: its expression, else its default, else an empty text. */
  public String valueOf(String name) {
    for (Variable variable : myVariables) {
      if (variable.name.equals(name)) {
        String text = variable.expression == null ? null : variable.expression.calculateText();
        if ((text == null || text.isEmpty()) && variable.defaultValue != null) text = variable.defaultValue.calculateText();
        return text == null ? "" : text;
      }
    }
    return null;
  }

  /** The expanded text, the caret's place in it (at $END$, else at the end) and where each variable's value went first. */
  public Expansion expand() {
    StringBuilder out = new StringBuilder();
    Map<String, TextRange> ranges = new LinkedHashMap<>();
    String text = getString();
    int caret = -1;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c != '$') {
        out.append(c);
        i++;
        continue;
      }
      if (i + 1 < text.length() && text.charAt(i + 1) == '$') {
        out.append('$');
        i += 2;
        continue;
      }
      int close = text.indexOf('$', i + 1);
      if (close < 0) {
        out.append(text.substring(i));
        break;
      }
      String name = text.substring(i + 1, close);
      if (name.equals(END)) {
        caret = out.length();
      }
      else if (!name.equals(SELECTION)) {
        String value = valueOf(name);
        ranges.putIfAbsent(name, TextRange.from(out.length(), value == null ? 0 : value.length()));
        out.append(value == null ? "" : value);
      }
      i = close + 1;
    }
    return new Expansion(out.toString(), caret < 0 ? out.length() : caret, ranges);
  }

  /** A template's expanded text with the caret offset inside it, and the ranges of the variables' values in it. */
  public static final class Expansion {
    public final String text;
    public final int caret;
    public final Map<String, TextRange> variableRanges;

    Expansion(String text, int caret, Map<String, TextRange> variableRanges) {
      this.text = text;
      this.caret = caret;
      this.variableRanges = variableRanges;
    }
  }
}
