/*
 * Exposes a Java method to Ruby code insight as a callable, typed symbol. Parameter descriptions
 * are built from the method's parameter list on first use and then reused. For a particular Ruby
 * call, each argument with a known Java class type is wrapped in a PsiRubyExpression. The Java
 * resolve helper then infers the method's type parameters, and the substituted return type is
 * converted back into an RType. getType, by contrast, uses the declared return type without any
 * call-specific substitution.
 */
package org.jetbrains.plugins.ruby.jruby.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiResolveHelper;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.source.resolve.DefaultParameterTypeInferencePolicy;
import com.intellij.psi.impl.source.tree.java.PsiEmptyExpressionImpl;
import com.intellij.psi.util.PsiTypesUtil;
import com.intellij.util.io.StringRef;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.types.JavaSymbolTypes;
import org.jetbrains.plugins.ruby.jruby.types.RJavaClassType;
import org.jetbrains.plugins.ruby.jruby.types.RJavaTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallableSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RJavaMethodSymbol extends TypedPsiElementSymbol<PsiMethod> implements CallableSymbol, TypedSymbol {
  /**
   * Cached by getType. It stays null until the first call, then keeps the type built with that
   * first call's context, whatever context later calls pass.
   */
  private RType myType;
  /**
   * Built at most once, on the first getArgumentInfos call, from the parameters of myPsiElement.
   */
  private final NotNullLazyValue<List<ArgumentInfo>> myArgumentInfos =
    NotNullLazyValue.createValue(this::createArgumentInfos);

  public RJavaMethodSymbol(@NotNull PsiMethod element, @Nullable Symbol parentSymbol) {
    super(element, element.getName(), JavaSymbolTypes.JAVA_METHOD, parentSymbol);
  }

  /**
   * Lets the symbol's name differ from the Java method's own name.
   */
  public RJavaMethodSymbol(@NotNull PsiMethod element, @NotNull String name, @Nullable Symbol parentSymbol) {
    super(element, name, JavaSymbolTypes.JAVA_METHOD, parentSymbol);
  }

  @NotNull
  @Override
  public List<ArgumentInfo> getArgumentInfos() {
    return myArgumentInfos.getValue();
  }

  @Nullable
  @Override
  public List<ArgumentInfo> getArgumentInfos(boolean includeDefaultArgs) {
    // The flag is ignored, and both overloads return the same cached list, so the result here is
    // never null.
    return getArgumentInfos();
  }

  @NotNull
  private List<ArgumentInfo> createArgumentInfos() {
    final PsiParameter[] parameters = myPsiElement.getParameterList().getParameters();
    final List<ArgumentInfo> result = new ArrayList<>(parameters.length);
    for (int i = 0; i < parameters.length; i++) {
      final PsiParameter parameter = parameters[i];
      final ArgumentInfo.Type type;
      // Varargs is tested first, so a trailing varargs parameter of a one-method interface type is
      // still ARRAY, not BLOCK.
      if (parameter.isVarArgs()) {
        type = ArgumentInfo.Type.ARRAY;
      }
      // a trailing single-method interface parameter can be passed as a Ruby block
      else if (i + 1 == parameters.length && isParameterSimpleInterface(parameter)) {
        type = ArgumentInfo.Type.BLOCK;
      }
      else {
        type = ArgumentInfo.Type.SIMPLE;
      }

      final ArgumentInfo info = new ArgumentInfo(StringRef.fromString(parameter.getName()), type);
      result.add(info);
    }

    return result;
  }

  /**
   * True only when the type resolves to a class that is an interface with exactly one entry in
   * getMethods, e.g. a Runnable parameter. Primitive or unresolved types give no class and yield
   * false.
   */
  private static boolean isParameterSimpleInterface(final PsiParameter parameter) {
    final PsiClass psiClass = PsiTypesUtil.getPsiClass(parameter.getType());
    return psiClass != null && psiClass.isInterface() && psiClass.getMethods().length == 1;
  }

  @Override
  public RType getCallType(RCall call) {
    final List<RPsiElement> args = call.getArguments();
    final Project project = call.getProject();
    final PsiElementFactory factory = JavaPsiFacade.getInstance(project).getElementFactory();

    // Sized to the Ruby argument count, but only the first min(args, parameters) slots are filled.
    // For example, 3 arguments to a 2-parameter method leave slot 2 null.
    final PsiExpression[] arguments = new PsiExpression[args.size()];
    final PsiMethod method = getPsiElement();
    final PsiParameterList parameterList = method.getParameterList();
    final int parametersCount = parameterList.getParametersCount();
    final PsiParameter[] psiParameters = parameterList.getParameters();
    for (int i = 0; i < Math.min(args.size(), parametersCount); i++) {
      final PsiParameter parameter = psiParameters[i];
      final RPsiElement element = args.get(i);
      // A Ruby argument with no known Java class type falls back to the declared parameter type.
      // That argument then adds nothing to inference beyond what the declaration already says.
      PsiType psiType = getJavaType(element, call, factory);
      if (psiType == null) {
        psiType = parameter.getType();
      }
      arguments[i] = new PsiRubyExpression(psiType, call);
    }

    final PsiResolveHelper resolveHelper = JavaPsiFacade.getInstance(project).getResolveHelper();
    // Matches parameters against argument types, starting from an empty substitutor. For example,
    // <T> T first(List<T>) called with a List<String> argument binds T to String, so the return
    // type below becomes String.
    PsiSubstitutor substitutor = resolveHelper.inferTypeArguments(method.getTypeParameters(), psiParameters, arguments, PsiSubstitutor.EMPTY, call, DefaultParameterTypeInferencePolicy.INSTANCE);
    PsiType returnType = substitutor.substitute(method.getReturnType());
    RType type = RJavaTypeFactory.createType(project, returnType, Context.INSTANCE);
    // An empty result is reported as null rather than returned as an REmptyType.
    if (!(type instanceof REmptyType)) {
      return type;
    }
    return null;
  }

  /**
   * Returns a Java type only for an RExpression whose inferred Ruby type is an RJavaClassType. The
   * type is built from its class and substitutor, so generic arguments are kept. Every other
   * element gives null.
   */
  private static PsiType getJavaType(final RPsiElement element,
                                                    final RCall call,
                                                    final PsiElementFactory factory) {
    if (element instanceof RExpression) {
      final RType type = ((RExpression)element).getType();
      if (type instanceof RJavaClassType) {
        RJavaClassType rJavaClassType = (RJavaClassType)type;
        PsiClass psiClass = rJavaClassType.getPsiClass();
        return factory.createType(psiClass, rJavaClassType.getSubstitutor());
      }
    }
    return null;
  }

  @NotNull
  @Override
  public RType getType(@NotNull Context context) {
    // Uses the unsubstituted declared return type, unlike getCallType.
    if (myType == null) {
      myType = RJavaTypeFactory.createType(myPsiElement.getProject(), getPsiElement().getReturnType(), context);
    }
    return myType;
  }

  // Stand-in Java expression carrying a known type, used as an argument for Java type inference
  private static class PsiRubyExpression extends PsiEmptyExpressionImpl {
        /**
         * The type reported to inference, taken from the Ruby argument or from the parameter
         * declaration.
         */
        private final PsiType myPsiType;
        private final RCall myCall;
        PsiRubyExpression(PsiType psiType, RCall call) {
          myPsiType = psiType;
          myCall = call;
        }

        @Override
        public PsiType getType() {
          return myPsiType;
        }

        /**
         * Reports the Ruby call's file as this expression's file, giving the inference code a file
         * to work with.
         */
        @Override
        public PsiFile getContainingFile() {
          return myCall.getContainingFile();
        }
      }

  @Override
  public String getArgsPresentation() {
    // Renders the cached argument infos, including their SIMPLE, ARRAY or BLOCK kinds, as the
    // argument list shown to users.
    final List<ArgumentInfo> argumentInfos = getArgumentInfos();
    return RCommandArgumentListImpl.getPresentableName(argumentInfos);
  }

}
