/*
 * Infers Ruby types from Java declarations in two cases: a simple parameter of a Ruby method whose
 * Java super method is found, and a parameter of a block passed to an impl call on a Java
 * interface. In both, the Ruby parameter's position picks the Java parameter at the same index,
 * and that parameter's declared type becomes the Ruby-side type. Every path that cannot make this
 * match returns null.
 */
package org.jetbrains.plugins.ruby.jruby.types;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.util.PsiTypesUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.search.JRubySuperMethodSearchExecutor;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RArgumentListNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class JRubyTypeProvider implements RubyTypeProvider {
  /**
   * Command name getBlockParameterType looks for, compared case-sensitively with the block call's
   * command.
   */
  @NonNls private static final String IMPL = "impl";

  /**
   * Symbols are never typed here; only expressions and block parameters are.
   */
  public RType createTypeBySymbol(@NotNull Symbol symbol) {
    return null;
  }

  // Types a simple method parameter by the matching parameter of the overridden Java method
  public RType createTypeByRExpression(@NotNull RExpression expression) {
    if (expression instanceof RIdentifier) {
      RIdentifier identifier = (RIdentifier)expression;
      if (identifier.isMethodParameterDeclaration()) {
        RContainer container = expression.getParentContainer();
        if (container instanceof RMethod) {
          // Only methods backed by a virtual file are typed; for the rest the super method search
          // is not attempted.
          if (RubyPsiUtil.getVirtualFileFromElement(container) == null) {
            return null;
          }
          RMethod method = (RMethod)container;
          RArgument argument = RArgumentNavigator.getByRPsiElement(identifier);
          assert argument != null;
          if (argument.getType() == ArgumentInfo.Type.SIMPLE) {
            RArgumentList list = RArgumentListNavigator.getByArgument(argument);
            if (list == null) return null;
            int number = list.getArgNumber(argument);
            if (number == -1) return null;
            // Index i in the Ruby list is matched to index i in the Java list, which is only
            // trusted when every earlier argument is simple: with (a, b, c) all simple, c has
            // number 2 and takes the third Java parameter, but any earlier argument of another
            // kind leaves the parameter untyped.
            boolean nonSimpleArgSeen = false;
            for (int i = 0; i < number; i++ ) {
              List<ArgumentInfo> argsInfoList = list.getArgumentInfos();
              ArgumentInfo argumentInfo = argsInfoList.get(i);
              if (argumentInfo.getType() != ArgumentInfo.Type.SIMPLE) {
                nonSimpleArgSeen = true;
              }
            }
            if (nonSimpleArgSeen) return null;
            // If no super method is found, or it is not a PsiMethod, the code falls through to
            // null.
            PsiElement superMethod = JRubySuperMethodSearchExecutor.findJavaSuperMethod(method);
            if (superMethod instanceof PsiMethod) {
              PsiParameter[] params = ((PsiMethod)superMethod).getParameterList().getParameters();

              // The Ruby method may declare more parameters than the Java one: with two Java
              // parameters, number 2 has no match and yields null.
              if (number >= params.length) {
                return null;
              }
              PsiTypeElement element = params[number].getTypeElement();
              PsiType type = element != null ? element.getType() : null;
              // The Java type is converted with the shared Context.INSTANCE, not a context taken
              // from the expression.
              return type != null ? RJavaTypeFactory.createType(method.getProject(), type, Context.INSTANCE) : null;
            }
          }
        }
      }
    }
    return null;
  }

  // Block given to SomeInterface.impl: parameters take the types of the interface's single method
  @Nullable
  public RType getBlockParameterType(RPsiElement parameter, RPsiElement scope) {
    // The scope must be a block call whose command is exactly impl and whose call is a reference;
    // that reference's receiver is then resolved to a symbol.
    if (!(scope instanceof RBlockCall)) return null;
    String command = ((RBlockCall)scope).getCommand();
    if (!IMPL.equals(command)) return null;
    PsiElement call = ((RBlockCall)scope).getCall();
    if (!(call instanceof RReference)) return null;
    RPsiElement receiver  = ((RReference)call).getReceiver();
    Symbol symbol = receiver != null ? ResolveUtil.resolveToSymbolWithCaching(receiver.getReference()) : null;
    PsiElement element = symbol != null ? symbol.getPsiElement() : null;
    // The receiver must resolve to a Java interface whose getMethods returns exactly one method;
    // with zero or several there is no single parameter list to match.
    if (!(element instanceof PsiClass && ((PsiClass)element).isInterface())) return null;
    PsiMethod[] methods = ((PsiClass)element).getMethods();
    if (methods.length != 1) return null;
    RArgument parameterArgument = RArgumentNavigator.getByRPsiElement(parameter);
    if (parameterArgument == null) return null;
    RArgumentList blockVariables = RArgumentListNavigator.getByArgument(parameterArgument);
    // Only parameters whose argument list is a block argument list qualify; their position in that
    // list picks the interface method parameter.
    if (!(blockVariables instanceof RBlockArgumentList)) return null;
    PsiParameter[] parameters = methods[0].getParameterList().getParameters();
    int index = blockVariables.getArgNumber(parameterArgument);
    // For block variables |a, b| against a one-parameter method, b has index 1 and gets null.
    if (index == -1 || index >= parameters.length) return null;
    PsiClass psiClass = PsiTypesUtil.getPsiClass(parameters[index].getType());
    // Primitive and other non-class parameter types give no PsiClass and so null; otherwise class
    // or instance type is chosen from the parameter's own context.
    return psiClass != null ? RJavaClassType.createClassOrInstanceTypeDependingOnContext((new RJavaClassSymbol(psiClass)), psiClass, Context.getContext(parameter)) : null;
  }
}
