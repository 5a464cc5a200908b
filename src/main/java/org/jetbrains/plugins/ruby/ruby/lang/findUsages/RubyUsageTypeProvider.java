/*
 * Sorts Ruby find-usages hits into the groups shown in the usage view. getUsageType runs an
 * ordered chain of checks and returns the first group that matches, or null. Cheap syntactic
 * checks come first: text occurrences, constant paths, arguments of particular calls, defined?,
 * strings and symbols. Resolution to a symbol type and declaration status follow. Order matters
 * because one element can satisfy several checks, and the earlier, more specific test wins.
 * getType supplies the resolved symbol type used by the method and attribute checks.
 */
package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RDefinedStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RAliasStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RListOfExpressionsNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyIncludeExtendCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RVariable;

import static com.intellij.psi.util.PsiTreeUtil.findFirstParent;
import static com.intellij.util.ObjectUtils.coalesce;
import static com.intellij.util.ObjectUtils.doIfNotNull;
import static com.intellij.util.containers.ContainerUtil.immutableList;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types.ATTR_METHODS;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil.isCallOfType;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil.isCallWithCommand;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo.Type.NAMED;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo.Type.PREDEFINED;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringNavigator.getByPsiElement;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RRescueBlockNavigator.getByException;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes.CLASS_NEW;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes.VISIBILITY_MODIFIER_CALLS;

public class RubyUsageTypeProvider implements UsageTypeProvider {

  /**
   * Marks an element that was found as a plain text occurrence; getUsageType clears it when
   * reading it.
   */
  public static final Key<Boolean> TEXT_OCCURRENCE_KEY = new Key<>("Ruby.Text.Occurrence");

  /**
   * Group for arguments of send and public_send calls; unlike the other groups it is public.
   */
  public static final UsageType MESSAGE_SEND = new UsageType(RBundle.message("find.usages.ruby.message.send.group"));

  private static final UsageType UNTYPED = new UsageType(RBundle.message("find.usages.ruby.untyped.group"));
  private static final UsageType DECLARATION = new UsageType(RBundle.message("find.usages.ruby.declarations.group"));
  private static final UsageType PARTIAL_DECLARATION = new UsageType(RBundle.message("find.usages.ruby.partial.declarations.group"));
  private static final UsageType SUPER_OR_OVERRIDING_DECLARATION = new UsageType(RBundle.message("find.usages.ruby.super.or.overriding.declarations.group"));
  private static final UsageType SUPERCLASS_CLAUSE = new UsageType(RBundle.message("find.usages.ruby.superclass.clause.group"));
  private static final UsageType ALIAS_OCCURRENCE = new UsageType(RBundle.message("find.usages.ruby.alias.occurrence.group"));
  private static final UsageType REQUIRE_LOAD_OCCURRENCE = new UsageType(RBundle.message("find.usages.ruby.require.load.file.occurrence.group"));
  private static final UsageType METHOD_CALL = new UsageType(RBundle.message("find.usages.ruby.method.call"));
  private static final UsageType STRING_LITERAL = new UsageType(RBundle.message("find.usages.ruby.string.group"));
  private static final UsageType SYMBOL_HASH_KEY_CONSTANT = new UsageType(RBundle.message("find.usages.ruby.symbol.or.hash.key.group"));
  private static final UsageType EXTEND_INCLUDE_PREPEND_CALL = new UsageType(RBundle.message("find.usages.ruby.extend.include.prepend.group"));
  private static final UsageType NESTED_CONSTANT_ACCESS = new UsageType(RBundle.message("find.usages.ruby.nested.constant.access.group"));
  private static final UsageType CONSTANT_MEMBER_ACCESS = new UsageType(RBundle.message("find.usages.ruby.constant.member.access.group"));
  private static final UsageType RESCUE_CLAUSE = new UsageType(RBundle.message("find.usages.ruby.rescue.clause.group"));
  private static final UsageType TYPE_CHECK_CALL = new UsageType(RBundle.message("find.usages.ruby.type.check.group"));
  private static final UsageType DEFINED_STATEMENT = new UsageType(RBundle.message("find.usages.ruby.defined.statement.group"));
  private static final UsageType VISIBILITY_MODIFIER_CALL = new UsageType(RBundle.message("find.usages.ruby.visibility.modifier.gorup"));

  /**
   * Command names matched against a call's command. The visibility names complement the
   * VISIBILITY_MODIFIER_CALLS call types, so a call qualifies either by its type or by one of
   * these names.
   */
  private static final List<String> MESSAGE_SEND_COMMANDS = immutableList("send", "public_send");
  private static final List<String> TYPE_CHECK_COMMANDS = immutableList("instance_of?", "is_a?", "kind_of?", "respond_to?");
  private static final List<String> VISIBILITY_MODIFIER_COMMANDS = immutableList("private", "private_class_method", "private_constant",
                                                                                 "protected", "public", "public_class_method",
                                                                                 "public_constant", "public_instance_method");
  /**
   * Argument kinds that do not earn the DECLARATION group: a declared argument of any other kind
   * is a declaration, while these fall through to WRITE.
   */
  private static final List<ArgumentInfo.Type> DECLARATION_ARGUMENT_INFO_TYPES = immutableList(PREDEFINED, NAMED);

  @Override
  public UsageType getUsageType(final PsiElement element) {
    // The marker is removed as it is read, so UNTYPED applies to this one query and a later query
    // on the same element runs the normal checks.
    if (element.getUserData(TEXT_OCCURRENCE_KEY) != null) {
      element.putUserData(TEXT_OCCURRENCE_KEY, null);
      return UNTYPED;
    }

    // The reference whose left part is this element; for Foo::Bar with element Foo this is the
    // colon reference.
    RReference reference = RReferenceNavigator.getReferenceByLeftPart(element);

    // The element is the left side of ::, e.g. Foo in Foo::Bar.
    if (reference instanceof RColonReference) return NESTED_CONSTANT_ACCESS;

    // A constant or constant path left of a dot, e.g. Foo in Foo.new, is an instantiation when the
    // dot reference is constructor-like; in Foo.bar it is a member access.
    if ((element instanceof RConstant || element instanceof RColonReference) && reference instanceof RDotReference) {
      if (reference instanceof RReferenceBase && ((RReferenceBase)reference).isConstructorLike()) {
        return UsageType.CLASS_NEW_OPERATOR;
      }
      return CONSTANT_MEMBER_ACCESS;
    }

    // Numbered block parameters are grouped as reads without further checks.
    if (element instanceof RNumberedParameter) return UsageType.READ;

    // A class or module body found as a usage is a partial declaration, since Ruby lets one class
    // or module be opened in several places.
    if (element instanceof RClass || element instanceof RModule) return PARTIAL_DECLARATION;

    // A method definition found as a usage is grouped as a super or overriding declaration.
    if (element instanceof RMethod) return SUPER_OR_OVERRIDING_DECLARATION;

    // A name inside a superclass clause, e.g. Base in class Foo < Base.
    if (RNameNavigator.getRName(element) instanceof RSuperClass) return SUPERCLASS_CLAUSE;

    // The first argument of a CLASS_NEW call, e.g. Base in Class.new(Base), is grouped as a
    // superclass clause too.
    if (isCallOfType(RCallNavigator.getByFirstRArgument(element), CLASS_NEW)) return SUPERCLASS_CLAUSE;

    // Arguments of calls whose type is in RubyIncludeExtendCallTypes.ALL.
    if (isCallOfType(RCallNavigator.getByRArgument(element), RubyIncludeExtendCallTypes.ALL::contains)) return EXTEND_INCLUDE_PREPEND_CALL;

    // Arguments of send or public_send, e.g. :foo in obj.send(:foo).
    if (isCallWithCommand(RCallNavigator.getByRArgument(element), MESSAGE_SEND_COMMANDS::contains)) return MESSAGE_SEND;

    // Either the element is itself a call of a visibility call type, or it is an argument of a
    // call named in VISIBILITY_MODIFIER_COMMANDS, e.g. :foo in private :foo.
    if (isCallOfType(element, VISIBILITY_MODIFIER_CALLS::contains)
        || isCallWithCommand(RCallNavigator.getByRArgument(element), VISIBILITY_MODIFIER_COMMANDS::contains)) {
      return VISIBILITY_MODIFIER_CALL;
    }

    // Only the first argument counts, e.g. Foo in x.is_a?(Foo) or :bar in x.respond_to?(:bar).
    if (isCallWithCommand(RCallNavigator.getByFirstRArgument(element), TYPE_CHECK_COMMANDS::contains)) return TYPE_CHECK_CALL;

    // Anything nested anywhere inside defined?(...) lands here, ahead of the string, symbol and
    // resolve-based checks.
    if (findFirstParent(element, parent -> parent instanceof RDefinedStatement) != null) return DEFINED_STATEMENT;

    // A string literal, or an element that getByPsiElement maps to an enclosing string.
    if (element instanceof RStringLiteral || getByPsiElement(element) != null) return STRING_LITERAL;

    // Symbols and hash keys not claimed by an earlier call-argument check.
    if (element instanceof RSymbol || element instanceof RAssocKey) return SYMBOL_HASH_KEY_CONSTANT;

    // Resolution happens only here, after the syntactic checks; type is null when no symbol is
    // found.
    Type type = getType(element);

    // A resolved method-kind type wins over declaration status below.
    if (Types.METHODS.contains(type)) {
      return METHOD_CALL;
    }
    // Among declarations, constants are DECLARATION, declared arguments of a kind outside
    // PREDEFINED and NAMED are DECLARATION, and every other declaration is a WRITE.
    if (UsageAnalyzer.isDeclaration(element)) {
      if (element instanceof RConstant) {
        return DECLARATION;
      }

      if (element instanceof RPsiElement) {
        RArgument argument = RArgumentNavigator.getByRPsiElement((RPsiElement)element);
        if (argument != null && !DECLARATION_ARGUMENT_INFO_TYPES.contains(argument.getType())) {
          return DECLARATION;
        }
      }

      return UsageType.WRITE;
    }

    // RFName elements and parameters still group as declarations when isDeclaration did not report
    // them.
    if (element instanceof RFName) return DECLARATION;
    if (element instanceof RPsiElement && UsageAnalyzer.isParameter((RPsiElement)element)) return DECLARATION;

    // Calls whose type is a RubyFileCallType are grouped as require or load occurrences.
    if (element instanceof RCall && ((RCall)element).getCallType() instanceof RubyFileCallType) return REQUIRE_LOAD_OCCURRENCE;

    // An alias statement itself, or the new-name part of one.
    if (element instanceof RAliasStatement
        || (element instanceof RPsiElement && RAliasStatementNavigator.getAliasByNewName(element) != null))
    {
      return ALIAS_OCCURRENCE;
    }

    // A constructor-like reference that is itself the usage, not just the left part of one.
    if (element instanceof RReferenceBase && ((RReferenceBase)element).isConstructorLike()) {
      return UsageType.CLASS_NEW_OPERATOR;
    }

    // The element, or the expression list holding it as in rescue A, B, is tested as the exception
    // part of a rescue block.
    if (getByException(coalesce(RListOfExpressionsNavigator.getByPsiElement(element), element)) != null) return RESCUE_CLAUSE;

    // Remaining variables and constant references are reads.
    if ((element instanceof RVariable) || (element instanceof RTopConstReference) || (element instanceof RColonReference)) return UsageType.READ;

    // Resolved attribute methods are reads; they reach here only because the METHODS check above
    // did not match.
    if (ATTR_METHODS.contains(type)) return UsageType.READ;

    // Null leaves the element without a Ruby-specific group.
    return null;
  }

  /**
   * Resolves the element's reference through the caching resolver and returns the symbol's type,
   * or null when no symbol is found.
   */
  @Nullable
  private static Type getType(@NotNull PsiElement element) {
    return doIfNotNull(ResolveUtil.resolveToSymbolWithCaching(element.getReference()), Symbol::getType);
  }
}
