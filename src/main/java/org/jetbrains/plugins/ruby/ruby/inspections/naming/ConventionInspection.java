package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyBaseInspection;

/**
 * A naming convention: a name is valid when its length is within the bounds and it matches the
 * pattern. The settings start from the subclass's defaults and are kept in the public fields, which
 * the inspection profile stores.
 */
public abstract class ConventionInspection extends RubyBaseInspection {
  /**
   * A null regex or a negative length means the subclass default is used. The getters work this
   * out on every call, so a changed default reaches settings that never overrode it.
   */
  public String m_regex = null;
  public int m_minLength = -1;
  public int m_maxLength = -1;

  @Nullable
  private transient Pattern myPattern;
  @Nullable
  private transient String myPatternRegex;

  @NotNull
  protected abstract String getDefaultRegex();

  protected abstract int getDefaultMinLength();

  protected abstract int getDefaultMaxLength();

  @NotNull
  public String getRegex() {
    return m_regex != null ? m_regex : getDefaultRegex();
  }

  public int getMinLength() {
    return m_minLength >= 0 ? m_minLength : getDefaultMinLength();
  }

  public int getMaxLength() {
    return m_maxLength >= 0 ? m_maxLength : getDefaultMaxLength();
  }

  /**
   * @param element where the name is declared
   */
  protected boolean isValid(@NotNull String name, @Nullable PsiElement element) {
    int length = name.length();
    // Both bounds are inclusive. With min 2 and max 5, "ab" and "abcde" pass, while "a" and
    // "abcdef" fail.
    if (length < getMinLength() || length > getMaxLength()) return false;
    Pattern pattern = getPattern();
    // matches() needs the whole name to fit the pattern; a matching substring is not enough.
    return pattern == null || pattern.matcher(name).matches();
  }

  /**
   * Null when the pattern is not a valid regular expression; then only the length is checked.
   */
  @Nullable
  private Pattern getPattern() {
    String regex = getRegex();
    // The compiled pattern is reused until getRegex() returns different text. A broken regex is
    // cached as null too, so it is not recompiled for every name.
    if (!regex.equals(myPatternRegex)) {
      myPatternRegex = regex;
      try {
        myPattern = Pattern.compile(regex);
      }
      catch (PatternSyntaxException e) {
        myPattern = null;
      }
    }
    return myPattern;
  }

  /**
   * Components, such as checkboxes bound to the subclass's fields, shown in the options panel; none
   * by default.
   */
  public Collection<? extends JComponent> createExtraOptions() {
    return Collections.emptyList();
  }

  @Override
  public JComponent createOptionsPanel() {
    final Collection<? extends JComponent> extraOptions = createExtraOptions();
    if (extraOptions.isEmpty()) {
      return super.createOptionsPanel();
    }
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (JComponent option : extraOptions) {
      panel.add(option);
    }
    return panel;
  }
}
