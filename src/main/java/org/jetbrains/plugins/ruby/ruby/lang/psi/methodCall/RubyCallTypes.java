/*
 * Defines the built-in call types as shared constants, covering file loading, eval and
 * Class/Module/Struct.new, attribute and method definitions, visibility, aliasing, raise/fail and
 * send, plus helpers that classify a call by comparing its type with these constants by identity.
 * A send call is treated as include, prepend or extend when its first argument names one of them,
 * both when indexing stubs and in isIncludeCall and isExtendCall. processElements passes the
 * elements a call contributes through its type, first for the singleton class of the call's scope
 * context and then for the context itself, dropping repeats; processElementsAtArgument narrows
 * that walk to one argument.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FilteringProcessor;
import com.intellij.util.Processor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldAttrPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.RMethodPresentationUtil;

public class RubyCallTypes {

    @NonNls
    public static final String REQUIRE_COMMAND = "require";
    @NonNls
    public static final String REQUIRE_RELATIVE_COMMAND = "require_relative";
    @NonNls
    public static final String PRIVATE_COMMAND = "private";
    @NonNls
    public static final String PUBLIC_COMMAND = "public";
    @NonNls
    public static final String PROTECTED_COMMAND = "protected";
    @NonNls
    public static final String KIND_OF = "kind_of?";
    @NonNls
    public static final String IS_A = "is_a?";
    @NonNls
    public static final String RESPOND_TO = "respond_to?";


    /**
     * Each withIcon result is what gets stored, so the constant is the icon-carrying type.
     */
    public static final RubyCallType<List<String>> REQUIRE_CALL = new RubyFileCallType(RubyCallTypes.REQUIRE_COMMAND).withIcon(AllIcons.Nodes.Aspect);
    public static final RubyCallType<List<String>> REQUIRE_RELATIVE_CALL = new RubyFileCallType(RubyCallTypes.REQUIRE_RELATIVE_COMMAND).withIcon(AllIcons.Nodes.Aspect);
    public static final RubyCallType<List<String>> LOAD_CALL = new RubyFileCallType("load").withIcon(AllIcons.Nodes.Aspect);
    public static final RubyCallType<List<String>> AUTOLOAD_CALL = new RubyAutoLoadCallType("autoload");
    public static final RubyCallType<List<String>> AUTOLOAD_AT_CALL = new RubyFileCallType("autoload_at");
    public static final RubyCallType<List<String>> AUTOLOAD_UNDER_CALL = new RubyAutoLoadUnderCallType("autoload_under");
    public static final RubyCallType<List<FQN>> CLASS_EVAL = new AnonymousDefiningCallType("class_eval");
    public static final RubyCallType<List<FQN>> MODULE_EVAL = new AnonymousDefiningCallType("module_eval");
    public static final RubyCallType<List<FQN>> INSTANCE_EVAL = new AnonymousDefiningCallType("instance_eval");
    public static final StructNewCallType STRUCT_NEW = new StructNewCallType();
    public static final ClassNewCallType CLASS_NEW = new ClassNewCallType();
    public static final ModuleNewCallType MODULE_NEW = new ModuleNewCallType();
    public static final RubyCallType<List<FQN>> INCLUDED_DO = new AnonymousDefiningCallType("included");

    /**
     * The two flags follow the pattern of the four attribute types: reader true,false; writer
     * false,true; accessor true,true, with plain attr treated like attr_reader.
     */
    public static final RubyCallType<List<Pair<String, SerializableType>>> ATTR_READER_CALL = new RubyAttrCallType("attr_reader", true, false).
            withIcon(RFieldAttrPresentationUtil.ATTR_READER_ICON);
    public static final RubyCallType<List<Pair<String, SerializableType>>> ATTR_CALL = new RubyAttrCallType("attr", true, false).
            withIcon(RFieldAttrPresentationUtil.ATTR_READER_ICON);
    public static final RubyCallType<List<Pair<String, SerializableType>>> ATTR_WRITER_CALL = new RubyAttrCallType("attr_writer", false, true).
            withIcon(RFieldAttrPresentationUtil.ATTR_WRITER_ICON);
    public static final RubyCallType<List<Pair<String, SerializableType>>> ATTR_ACCESSOR_CALL = new RubyAttrCallType("attr_accessor", true, true).
            withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);

    public static final RubyCallType<List<String>> DEFINE_METHOD_CALL = new RubySymbolDefiningCallType("define_method", Type.INSTANCE_METHOD).
            withIcon(RMethodPresentationUtil.getIcon(null));
    /**
     * Overrides the inherited argument indexing so each defined name is sunk into the resolution
     * index under the FQN that getFQNForStub builds with its last flag set to true.
     */
    public static final RubyCallType<List<String>> DEFINE_SINGLETON_METHOD_CALL = new RubySymbolDefiningCallType("define_singleton_method", Type.CLASS_METHOD) {
        @Override
        protected void indexArgument(RPossibleCallStub<?> stub, IndexSink sink, @NotNull String arg) {
            RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg, true), sink);
        }
    }.withIcon(RMethodPresentationUtil.getIcon(null));
    public static final RubyCallType<List<String>> PRIVATE_CALL = new RubyVisibilityCallType(RubyCallTypes.PRIVATE_COMMAND, Visibility.PRIVATE);
    public static final RubyCallType<List<String>> PROTECTED_CALL = new RubyVisibilityCallType(RubyCallTypes.PROTECTED_COMMAND, Visibility.PROTECTED);
    public static final RubyCallType<List<String>> PUBLIC_CALL = new RubyVisibilityCallType(RubyCallTypes.PUBLIC_COMMAND, Visibility.PUBLIC);
    /**
     * Fixed-size list of the three visibility types, in private, protected, public order.
     */
    public static final List<RubyCallType<?>> VISIBILITY_MODIFIER_CALLS = Arrays.asList(PRIVATE_CALL, PROTECTED_CALL, PUBLIC_CALL);
    public static final RubyCallType<List<String>> ALIAS_METHOD_CALL = new RubyAliasCallType("alias_method");

    public static final RubyCallType<Void> RAISE_CALL = new EmptyCallType("raise");
    public static final RubyCallType<Void> FAIL_CALL = new EmptyCallType("fail");

    /**
     * Indexes a send stub only when it forwards to include, prepend or extend; for example
     * send(:extend, Mod) has first argument extend and is indexed with the extend flag true, while
     * send(:prepend, Mod) passes false.
     */
    public static final RubyCallType<List<FQN>> SEND_CALL = new RubyIncludeExtendCallType("send") {
        @Override
        public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
            // The stored data is the list of argument FQNs, the sent method name first.
            List<FQN> args = stub.getCallData().getData(this);
            if (args.size() > 0) {
                String sentCall = args.get(0).getShortName();
                if ("include".equals(sentCall) ||
                        "prepend".equals(sentCall) ||
                        "extend".equals(sentCall)) {
                    indexIncludeExtend(stub, sink, "extend".equals(sentCall));
                }
            }
        }
    };

    /**
     * Re-exported so callers can compare against this class alone.
     */
    public static final RubyCallType<Void> UNKNOWN = RubyCallType.UNKNOWN;

    /**
     * Raw array creation is needed because Java cannot create a generic array directly; send sits
     * beside the three direct forms.
     */
    public final static RubyCallType<List<FQN>>[] INCLUDE_EXTEND_CALLS = new RubyCallType[]{
            RubyIncludeExtendCallTypes.INCLUDE_CALL, RubyIncludeExtendCallTypes.PREPEND_CALL, RubyIncludeExtendCallTypes.EXTEND_CALL, SEND_CALL
    };

    private RubyCallTypes() {
    }

    /**
     * Within a send call, an argument whose short name is include or extend names the forwarded
     * method, not a module, so it is skipped as an include/extend target.
     */
    public static boolean isIgnoredIncludeExtendArgument(RPossibleCall rCall, FQN qualifiedName) {
        return rCall.getCallType() == SEND_CALL &&
                ("include".equals(qualifiedName.getShortName()) || "extend".equals(qualifiedName.getShortName()));
    }

    /**
     * True for a direct extend, or for a send whose first argument is extend and which has at
     * least one more argument, as in send(:extend, Mod); a bare send(:extend) gives false.
     */
    public static boolean isExtendCall(RPossibleCall call) {
        RubyCallType<?> callType = call.getCallType();
        if (callType == RubyIncludeExtendCallTypes.EXTEND_CALL) {
            return true;
        } else if (callType != SEND_CALL) {
            return false;
        }
        List<FQN> args = call.getData(SEND_CALL);
        return args.size() > 1 && "extend".equals(args.get(0).getShortName());
    }

    /**
     * Same test as isExtendCall for include and prepend, direct or through send with at least two
     * arguments.
     */
    public static boolean isIncludeCall(RPossibleCall call) {
        RubyCallType<?> callType = call.getCallType();
        if (callType == RubyIncludeExtendCallTypes.INCLUDE_CALL || callType == RubyIncludeExtendCallTypes.PREPEND_CALL) {
            return true;
        } else if (callType != SEND_CALL) {
            return false;
        }
        List<FQN> args = call.getData(SEND_CALL);
        return args.size() > 1 && ("include".equals(args.get(0).getShortName()) || "prepend".equals(args.get(0).getShortName()));
    }

    /**
     * raise and fail are recognised as the same kind of call.
     */
    public static boolean isRaiseCall(@NotNull RPossibleCall call) {
        RubyCallType<?> callType = call.getCallType();
        return callType == RAISE_CALL || callType == FAIL_CALL;
    }

    /**
     * Attribute calls and Struct.new are the calls that define fields from their arguments.
     */
    public static boolean isFieldConstructor(@NotNull RCall call) {
        RubyCallType<?> type = call.getCallType();
        return type instanceof RubyAttrCallType || type instanceof StructNewCallType;
    }

    @Contract("null -> null")
    @Nullable
    public static String getDefinedAttributeName(@Nullable PsiElement parameter) {
        // Synthetic argument elements carry their call directly, so only that call's type is
        // checked.
        if (parameter instanceof ArgumentFakePsiElement) {
            ArgumentFakePsiElement argumentFakePsiElement = (ArgumentFakePsiElement) parameter;
            if (isFieldConstructor(argumentFakePsiElement.getCall())) {
                return argumentFakePsiElement.getName();
            } else {
                return null;
            }

        }
        if (!(parameter instanceof RPsiElement)) {
            return null;
        }
        // A real PSI element counts only when it is an argument of a call.
        RCall call = RCallNavigator.getByRArgument(parameter);
        if (call == null) {
            return null;
        }
        if (!isFieldConstructor(call)) {
            return null;
        }
        // Symbols give a name for every field constructor, Struct.new included.
        if (parameter instanceof RSymbol) {
            return ((RSymbol) parameter).getName();
        }
        // String literals count only for attribute calls, not Struct.new, and only without
        // interpolation: attr_reader "name" yields its content, while "#{x}" yields null because
        // the name is not known statically.
        if (parameter instanceof RStringLiteral && call.getCallType() instanceof RubyAttrCallType) {
            RStringLiteral literal = (RStringLiteral) parameter;
            if (literal.hasExpressionSubstitutions()) {
                return null;
            }
            return literal.getContent();
        }
        return null;
    }

    public static void processElements(@NotNull RCall call,
                                       @Nullable PsiElement invocationPoint,
                                       @NotNull Processor<? super PsiElement> processor) {
        RubyCallType<?> callType = call.getCallType();

        // One UniqueProcessor spans both passes below, so an element found for the singleton class
        // and again for the context reaches the processor once.
        Processor<PsiElement> uniqueProcessor = new CommonProcessors.UniqueProcessor<>(processor);

        Symbol context = SymbolUtil.getScopeContextWithCaching(call);
        // Without a scope context there is nowhere to look, so nothing is processed.
        if (context == null) {
            return;
        }
        Symbol singletonContext = context.getSingletonClassSymbol();
        // The singleton class is visited first; if the processor asks to stop there, returning
        // false, the main context is skipped.
        if (singletonContext != null && !callType.processElements(uniqueProcessor, singletonContext, call, invocationPoint)) {
            return;
        }
        callType.processElements(uniqueProcessor, context, call, invocationPoint);
    }

    public static void processElementsAtArgument(@NotNull final RCall call,
                                                 @NotNull final PsiElement argument,
                                                 @Nullable PsiElement invocationPoint,
                                                 @NotNull final Processor<? super PsiElement> processor) {
        PsiManager manager = call.getManager();
        // Only elements the PSI manager considers equivalent to the given argument reach the
        // caller's processor; the uniqueness wrapper in processElements sits in front of this
        // filter.
        Processor<PsiElement> filteringProcessor = new FilteringProcessor<>(element -> manager.areElementsEquivalent(argument, element), processor);
        RubyCallTypes.processElements(call, invocationPoint, filteringProcessor);
    }
}
