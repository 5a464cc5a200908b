/*
 * Turns a Sorbet `sig { ... }` block that sits before a method definition into an RSignature of
 * typed parameters and a return type. parse checks the PSI shape, and decomposeChainedCall
 * flattens the block's single call chain into (name, arguments) links. The last link is read as
 * the return type and the one before it as the parameters. parseType maps each type expression to
 * a SerializableType, recursing through generics, T.any unions, T.class_of and T.proc chains.
 * Anything it does not recognize becomes SerializableTypeUtil.EMPTY rather than failing.
 */
package org.jetbrains.plugins.ruby.sorbet;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.ModuleOrClassType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public final class SorbetSigParser {

  public static final String SIG = "sig";
  public static final String VOID = "void";
  public static final String RETURNS = "returns";
  public static final String PARAMS = "params";
  public static final String BOOLEAN = "T::Boolean";
  public static final String TYPENAME_T = "T";
  /**
   * Matched against the exact source text of the receiver, so both the `T::` and plain spellings
   * are listed, and unwrapStdClass maps both to the same class name.
   */
  public static final Set<String> COLLECTION_WRAPPERS = ContainerUtil.set(
    "T::Array", "T::Set", "T::Enumerable", "T::Range",
    "Array", "Set", "Enumerable", "Range"
  );
  public static final Set<String> HASH_WRAPPERS = ContainerUtil.set(
    "T::Hash", "Hash"
  );
  public static final String UNION_TYPE = "T.any";
  public static final String CLASS_TYPE = "T.class_of";
  public static final String PROC_PREFIX = "T.proc.";
  public static final String PROC = "proc";
  public static final String BIND = "bind";
  public static final String UNTYPED = "T.untyped";


  private SorbetSigParser() {
  }

  /**
   * Returns null unless the element is a block call whose command is `sig` and whose next
   * RPsiElement sibling is a method definition.
   */
  @Nullable
  public static RSignature parse(@NotNull PsiElement signatureStatement) {
    if (!(signatureStatement instanceof RBlockCall)) {
      return null;
    }
    // getNextSiblingOfType skips siblings that are not RPsiElements, so whitespace between the sig
    // and the method does not hide the method.
    final PsiElement methodDefinition = PsiTreeUtil.getNextSiblingOfType(signatureStatement, RPsiElement.class);
    if (!(methodDefinition instanceof RMethod)) {
      return null;
    }
    if (!SIG.equals(((RBlockCall)signatureStatement).getCall().getCommand())) {
      return null;
    }

    return parseMethodSignature(((RBlockCall)signatureStatement).getBlock().getCompoundStatement());
  }

  @Nullable
  private static RSignature parseMethodSignature(RCompoundStatement statement) {
    final List<RPsiElement> statements = statement.getStatements();
    // An empty block or one with several statements yields null, not an empty signature.
    if (statements.size() != 1) {
      return null;
    }
    final RPsiElement call = statements.iterator().next();
    final List<Pair<String, RListOfExpressions>> chainedCall = decomposeChainedCall(call);
    // The chain runs innermost first, so `params(x: Integer).returns(String)` becomes [params(x:
    // Integer), returns(String)]: the last link is the return and the second to last is the
    // parameters; a bare `void` gives a one-link chain and no params.
    final Pair<String, RListOfExpressions> returns = chainedCall.size() > 0 ? chainedCall.get(chainedCall.size() - 1) : null;
    final Pair<String, RListOfExpressions> params = chainedCall.size() > 1 ? chainedCall.get(chainedCall.size() - 2) : null;

    return new RSignature(parseParams(params), parseReturns(returns));
  }

  private static @NotNull List<RSignature.TypedArgument> parseParams(@Nullable Pair<String, RListOfExpressions> params) {
    if (params == null) {
      return Collections.emptyList();
    }
    // If the link before the return is anything else, such as `sig { returns(X) }` having no
    // earlier link or a proc's `bind`, no arguments are recorded.
    if (!PARAMS.equals(params.getFirst())) {
      return Collections.emptyList();
    }

    List<RPsiElement> arguments = params.getSecond().getElements();
    ArrayList<RSignature.TypedArgument> result = new ArrayList<>(arguments.size());
    for (RPsiElement argument : arguments) {
      // Only `name: Type` pairs carry a name, so positional or splatted entries are dropped.
      if (!(argument instanceof RAssoc)) {
        continue; //we can do nothing about it
      }
      final String argumentName = ((RAssoc)argument).getKeyText();
      final RPsiElement argumentValue = ((RAssoc)argument).getValue();
      if (StringUtil.isEmpty(argumentName) || argumentValue == null) {
        continue;
      }
      result.add(new RSignature.TypedArgument(argumentName, parseType(argumentValue)));
    }

    return result;
  }

  @NotNull
  private static SerializableType parseReturns(@Nullable Pair<String, RListOfExpressions> returnsCall) {
    if (returnsCall == null) {
      return SerializableTypeUtil.EMPTY;
    }
    final RListOfExpressions argumentsExpr = returnsCall.getSecond();
    // special case, most popular
    if (VOID.equals(returnsCall.getFirst()) && argumentsExpr == null) {
      return SerializableTypeUtil.EMPTY;
    }

    // A bare `returns` with no argument list gives a null list here.
    if (argumentsExpr == null) {
      return SerializableTypeUtil.EMPTY;
    }
    List<RPsiElement> arguments = argumentsExpr.getElements();
    if (!RETURNS.equals(returnsCall.getFirst()) || arguments.size() != 1) {
      return SerializableTypeUtil.EMPTY;
    }

    return parseType(arguments.iterator().next());
  }

  @NotNull
  private static SerializableType parseType(@Nullable PsiElement typeWithPossibleGenerics) {
    if (typeWithPossibleGenerics == null) {
      return SerializableTypeUtil.EMPTY;
    }
    // usually it's something like: A or A[B], but also can be a call like T.any(A, B)
    Pair<? extends PsiElement, List<? extends PsiElement>> pair = extractGenerics(typeWithPossibleGenerics);
    PsiElement typeValue = pair.getFirst();
    final List<? extends PsiElement> genericValues = pair.getSecond();
    final String valueText = typeValue.getText();
    // Example: `T::Hash[Symbol, String]` splits into receiver `T::Hash` and generics [Symbol,
    // String], giving a Hash type keyed by Symbol with String values; missing generics default to
    // EMPTY.
    if (typeValue instanceof RConstant || typeValue instanceof RColonReference) {
      if (COLLECTION_WRAPPERS.contains(valueText)) {
        return SerializableTypeUtil
          .createCollectionType(SerializableTypeUtil.createFullyQualifiedType(unwrapStdClass(valueText)),
                                genericValues.isEmpty() ? SerializableTypeUtil.EMPTY : parseType(genericValues.get(0)));
      }
      if (HASH_WRAPPERS.contains(valueText)) {
        return SerializableTypeUtil
          .createHashType(SerializableTypeUtil.createFullyQualifiedType("Hash"),
                          genericValues.size() < 1 ? SerializableTypeUtil.EMPTY : parseType(genericValues.get(0)),
                          genericValues.size() < 2 ? SerializableTypeUtil.EMPTY : parseType(genericValues.get(1)));
      }
      if (BOOLEAN.equals(valueText)) {
        return SerializableTypeUtil.BOOLEAN;
      }
      // Reached through T.class_of: extractGenerics turns `T.class_of(Foo)` into receiver `T` with
      // argument Foo, which becomes a module-or-class type of Foo.
      if (TYPENAME_T.equals(valueText)) {
        return genericValues.isEmpty() ? SerializableTypeUtil.EMPTY : new ModuleOrClassType(parseType(genericValues.get(0)));
      }
      return SerializableTypeUtil.createQualifiedType(valueText);
    }
    if (typeValue instanceof RCall) {
      if (UNION_TYPE.equals(((RCall)typeValue).getCommand())) {
        // Each argument of `T.any(A, B)` is parsed recursively, so unions may nest generics or
        // further unions.
        return SerializableTypeUtil.createUnionType(ContainerUtil.map(((RCall)typeValue).getArguments(), SorbetSigParser::parseType));
      }
    }
    if (typeValue instanceof RDotReference) {
      if (UNTYPED.equals(typeValue.getText())) {
        return SerializableTypeUtil.EMPTY; // no type
      }
    }
    // Proc types fall through the branches above because their outermost call is `void` or
    // `returns`, so only the text prefix identifies them.
    if (valueText.startsWith(PROC_PREFIX)) {
      return parseProcType(typeValue);
    }

    return SerializableTypeUtil.EMPTY;
  }

  @NotNull
  private static SerializableType parseProcType(PsiElement call) {
    /*
    Valid signature for procs looks like:
    T.proc.void
    T.proc.returns(T::Boolean)
    T.proc.params(arg0: Integer).void
    T.proc.params(arg0: Integer).returns(T::Boolean)
    T.proc.bind(Foo).void
    T.proc.bind(Foo).returns(T::Boolean)
     */
    List<Pair<String, RListOfExpressions>> chainedCall = decomposeChainedCall(call);
    // At least `T`, `proc` and one more link are needed, as in the shortest form `T.proc.void`.
    if (chainedCall.size() < 3) {
      return SerializableTypeUtil.EMPTY;
    }
    assert TYPENAME_T.equals(chainedCall.get(0).getFirst()) && PROC.equals(chainedCall.get(1).getFirst());
    SerializableType bindType;
    // Only the first argument of `bind(...)` is used as the receiver type of the proc.
    if (BIND.equals(chainedCall.get(2).getFirst()) && chainedCall.get(2).getSecond() != null) {
      bindType = parseType((chainedCall.get(2).getSecond()).getFirstElement());
    } else {
      bindType = SerializableTypeUtil.EMPTY;
    }
    final Pair<String, RListOfExpressions> returns = chainedCall.get(chainedCall.size() - 1);
    // For `T.proc.void` this is the `proc` link and for a bind form it is `bind`, both of which
    // parseParams turns into an empty parameter list.
    final Pair<String, RListOfExpressions> params = chainedCall.get(chainedCall.size() - 2);
    return SerializableTypeUtil.createProcType(bindType, 
                                               new RSignature(parseParams(params), parseReturns(returns)));
  }

  /**
   * Returns the base expression and its type arguments: `A[B, C]` gives (A, [B, C]),
   * `T.class_of(A)` gives (T, [A]), and anything else comes back unchanged with no arguments.
   */
  private static Pair<? extends PsiElement, List<? extends PsiElement>> extractGenerics(@NotNull PsiElement element) {
    if (element instanceof RArrayIndexing) {
      return Pair.create(((RArrayIndexing)element).getReceiver(), ((RArrayIndexing)element).getIndexes());
    }
    else if (element instanceof RCall && CLASS_TYPE.equals(((RCall)element).getCommand())) {
      // a special case for Class<T>
      return Pair.create(((RCall)element).getReceiver(), ((RCall)element).getArguments());
    }
    else {
      return Pair.create(element, Collections.emptyList());
    }
  }

  /**
   * Sorbet signatures usually look like call chains. This method decomposes such a tree back to a list of
   * (name, arguments) pairs, from the innermost receiver to the outermost call.
   */
  @NotNull
  private static List<Pair<String, RListOfExpressions>> decomposeChainedCall(@NotNull PsiElement call) {
    List<Pair<String, RListOfExpressions>> result = new ArrayList<>();
    while (call != null) {
      // The argument list is taken before the call is replaced by its command, since afterwards
      // the arguments are no longer reachable.
      RListOfExpressions params = call instanceof RCall ? ((RCall)call).getCallArguments() : null;
      if (call instanceof RCall) call = ((RCall)call).getPsiCommand();
      // The innermost receiver, such as the constant `T`, is not a dot reference, so its whole
      // text is used as the name and the loop stops there.
      String name = call instanceof RDotReference ? ((RDotReference)call).getCommand() : call.getText();
      result.add(Pair.create(name, params));
      if (call instanceof RDotReference) {
        call = ((RDotReference)call).getReceiver();
      }
      else {
        break;
      }
    }
    // Links are gathered from the outermost call inward, so `T.proc.returns(X)` is collected as
    // returns, proc, T and reversed to T, proc, returns.
    return ContainerUtil.reverse(result);
  }

  private static String unwrapStdClass(@NotNull String maybeWrappedClass) {
    // Keeps the text after the first `::`, so `T::Set` becomes `Set`; without `::` substringAfter
    // gives null and the original name is kept.
    return ObjectUtils.coalesce(StringUtil.substringAfter(maybeWrappedClass, "::"),
                                maybeWrappedClass);

  }
}
