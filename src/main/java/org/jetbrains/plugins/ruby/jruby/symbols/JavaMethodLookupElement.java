/*
 * Builds a code-completion entry for a Java method. Its tail text lists the method's parameter
 * names in parentheses and marks varargs with a leading asterisk. Equality and hashing add the
 * wrapped method to whatever the superclass already compares.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;

import org.jetbrains.annotations.NotNull;

public class JavaMethodLookupElement extends JavaLookupElement {
  @NotNull
  private final PsiMethod myMethod;

  public JavaMethodLookupElement(@NotNull String name, @NotNull PsiMethod method) {
    super(name, method);
    myMethod = method;
  }

  @NotNull
  @Override
  public String getTailText() {
    // An empty lookup string gives no tail at all, not "()".
    if (StringUtil.isEmpty(getLookupString())) {
      return "";
    }

    final StringBuilder builder = new StringBuilder();

    builder.append('(');

    boolean first = true;
    // Example: a method (String a, int... rest) gives "(a, *rest)", and a method with no
    // parameters gives "()".
    for (PsiParameter parameter : myMethod.getParameterList().getParameters()) {
      if (first) {
        first = false;
      }
      else {
        builder.append(", ");
      }

      if (parameter.isVarArgs()) {
        builder.append('*');
      }

      builder.append(parameter.getName());
    }

    builder.append(')');

    return builder.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    JavaMethodLookupElement that = (JavaMethodLookupElement)o;

    // Two elements whose superclass state is the same but whose methods differ, such as two
    // overloads, stay distinct.
    if (!myMethod.equals(that.myMethod)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + myMethod.hashCode();
    return result;
  }
}
