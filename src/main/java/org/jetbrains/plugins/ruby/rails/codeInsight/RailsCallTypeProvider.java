/*
 * Defines the Rails-specific Ruby call types as shared constants and registers them with the
 * call-type registry. These cover DSL calls such as associations, attribute macros, migration
 * column helpers, helper declarations and test blocks. Each constant ties a command name to the
 * logic that indexes matching calls from stubs and emits symbols for them when resolving. The
 * anonymous subclasses override that logic to produce derived names, and in each case the names
 * written to the index match the symbols emitted. registerCallTypes hands every constant to the
 * registry, then adds a reader, writer and accessor set built from the "mattr" prefix.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import icons.RubyIcons;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.ActiveStorageCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.ClassAttributeCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.DelegateCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsActiveRecordAttributeCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsActiveResourceAttributeCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsActiveSupportTestingCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsAttributeMethodCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsEnumCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsMigrationCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsScopeCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsTableNameCallType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RenderCallType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AliasSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.AnonymousDefiningCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.FQNCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAliasCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldAttrPresentationUtil;

/**
 * Holds no instance state: every call type is a static constant, and the provider only feeds those
 * constants into the registry passed to registerCallTypes.
 */
public class RailsCallTypeProvider implements RubyCallTypeProvider {
  /**
   * Command names matched by the call types below. TABLE_NAME and ABSTRACT_CLASS end in "="
   * because Ruby turns an assignment such as self.table_name = "x" into a call to the writer
   * method table_name=.
   */
  @NonNls static final String ATTR_INTERNAL = "attr_internal";
  @NonNls static final String HELPER = "helper";
  @NonNls static final String HIDE_ACTIONS = "hide_action";
  @NonNls static final String HELPER_METHOD = "helper_method";
  @NonNls static final String CATTR_ACCESSOR = "cattr_accessor";
  @NonNls static final String ATTR_ACCESSOR_WITH_DEFAULTS = "attr_accessor_with_default";
  @NonNls static final String ADV_ATTR_ACCESSOR = "adv_attr_accessor";
  @NonNls static final String CLASS_ATTRIBUTE = "class_attribute";
  @NonNls static final String CONFIG_ACCESSOR = "config_accessor";
  @NonNls static final String SET_TABLE_NAME = "set_table_name";
  @NonNls static final String TABLE_NAME = "table_name=";
  @NonNls static final String ABSTRACT_CLASS = "abstract_class=";
  @NonNls static final String NESTED_ATTRIBUTES = "accepts_nested_attributes_for";
  @NonNls static final String CLASS_METHODS = "class_methods";
  /**
   * A fixed FQN returned as the call data of every class_methods call, so all class_methods blocks
   * map to this one anonymous name instead of a name derived from each call.
   */
  @NonNls public static final FQN CLASS_METHODS_FQN = FQN.Builder.fromString("$$ANON$class_methods$$");

  public static final RubyCallType<List<String>> RENDER_CALL = new RenderCallType();

  /**
   * Built with the same flag pair as attr_readonly and the _reader types, but the backing field
   * name gets an underscore prefix.
   */
  public static final RubyCallType<List<Pair<String, SerializableType>>> ATTR_INTERNAL_CALL = new RubyAttrCallType(ATTR_INTERNAL, true, false) {
    @Override
    public String getFieldName(final String name) {
      // For an argument "foo" this returns "_foo", the name used for the backing field.
      return "_" + name;
    }
  }.withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);

  /**
   * For each argument, accepts_nested_attributes_for yields two generated methods. For example,
   * accepts_nested_attributes_for :posts gives posts_attributes and posts_attributes=.
   */
  public static final RubyCallType<List<String>> NESTED_ATTRIBUTES_CALL = new RubyEvalCallType(NESTED_ATTRIBUTES) {

    @Override
    protected void indexArgument(final RPossibleCallStub<?> stub,
                                 final IndexSink sink,
                                 @NotNull final String arg) {
      // Both names go into the resolution index so that a lookup of either one finds this call's
      // file; they must stay in step with the names emitted by processArgument.
      RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg + "_attributes"), sink);
      RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg + "_attributes="), sink);
    }

    @Override
    protected boolean processArgument(final Symbol symbol,
                                      final RCall call,
                                      final Processor<Symbol> processor,
                                      final String arg,
                                      final PsiElement invocationPoint) {
      // A false result from the processor means stop. It is passed straight back so the caller
      // stops too, and the writer symbol is then never emitted.
      if (!processor.process(new PsiElementSymbol<>(call, arg + "_attributes", Type.FIELD_READER, symbol))) {
        return false;
      }

      // The writer is typed FIELD_WRITER while the reader is FIELD_READER, so each generated
      // method gets its own symbol kind.
      if (!processor.process(new PsiElementSymbol<>(call, arg + "_attributes=", Type.FIELD_WRITER, symbol))) {
        return false;
      }
      return true;
    }
  }.withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);

  /**
   * Uses the same flag pair as the reader-only types and shows the reader icon.
   */
  public static final RubyCallType<List<Pair<String, SerializableType>>>ATTR_READONLY_CALL =
    new RubyAttrCallType("attr_readonly", true, false).withIcon(RFieldAttrPresentationUtil.ATTR_READER_ICON);

  /**
   * Unlike the mattr set built in registerAccessorSet, cattr_accessor is configured directly with
   * both class-level read and write accessors.
   */
  public static final RubyCallType<List<Pair<String, SerializableType>>> CATTR_ACCESSOR_CALL =
    new RubyAttrCallType(CATTR_ACCESSOR, true, true).withReadClassAccessor().withWriteClassAccessor().
      withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);

  public static final RubyCallType<List<Pair<String, SerializableType>>> ATTR_ACCESSOR_WITH_DEFAULTS_CALL =
    new RubyAttrCallType(ATTR_ACCESSOR_WITH_DEFAULTS, true, true).withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);

  /**
   * The only attribute type here with no icon attached.
   */
  public static final RubyCallType<List<Pair<String, SerializableType>>> ADV_ATTR_ACCESSOR_CALL =
    new RubyAttrCallType(ADV_ATTR_ACCESSOR, true, true);

  public static final DelegateCallType DELEGATE_CALL = DelegateCallType.INSTANCE;

  /**
   * The four association macros share AssociationCallType and differ only in command name; all
   * four use the association column icon.
   */
  public static final RubyCallType<AssociationCallType.MyData> HAS_MANY_CALL =
    new AssociationCallType("has_many").withIcon(RubyIcons.Rails.ProjectView.AssocColumn);

  /**
   * The ActiveStorage attachment macros have their own type and, unlike the associations, no icon.
   */
  public static final RubyCallType<List<String>> HAS_ONE_ATTACHED_CALL =
    new ActiveStorageCallType("has_one_attached");

  public static final RubyCallType<List<String>> HAS_MANY_ATTACHED_CALL =
    new ActiveStorageCallType("has_many_attached");

  public static final RubyCallType<AssociationCallType.MyData> HAS_AND_BELONGS_TO_MANY_CALL =
    new AssociationCallType("has_and_belongs_to_many").withIcon(RubyIcons.Rails.ProjectView.AssocColumn);

  public static final RubyCallType<AssociationCallType.MyData> HAS_ONE_CALL =
    new AssociationCallType("has_one").withIcon(RubyIcons.Rails.ProjectView.AssocColumn);

  public static final RubyCallType<AssociationCallType.MyData> BELONGS_TO_CALL =
    new AssociationCallType("belongs_to").withIcon(RubyIcons.Rails.ProjectView.AssocColumn);

  /**
   * helper arguments are kept as FQNs rather than plain names.
   */
  public static final RubyCallType<List<FQN>> HELPER_CALL = new FQNCallType(HELPER);

  /**
   * Each argument of helper_method is indexed under its own name and emitted as a helper-method
   * symbol. For example, helper_method :current_user yields one symbol named current_user.
   */
  public static final RubyCallType<List<String>> HELPER_METHOD_CALL = new RubyEvalCallType(HELPER_METHOD) {
    protected void indexArgument(final RPossibleCallStub<?> stub, final IndexSink sink, @NotNull final String arg) {
      RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg), sink);
    }

    protected boolean processArgument(Symbol parent, RCall call, Processor<Symbol> processor, final String arg,
                                      final PsiElement invocationPoint) {
      // Passes through the processor's stop signal; the extra return true is reached only when the
      // processor wants to continue.
      if (!processor.process(new PsiElementSymbol<>(call, arg, RailsSymbolTypes.HELPER_METHOD_SYMBOL, parent))) return false;
      return true;
    }
  };

  /**
   * hide_action and, below, abstract_class= use RubyEvalCallType with no overrides, so they keep
   * its default indexing and processing.
   */
  public static final RubyCallType<List<String>> HIDE_ACTION_CALL = new RubyEvalCallType(HIDE_ACTIONS);

  public static final RubyCallType<List<String>> SCOPE_CALL = RailsScopeCallType.INSTANCE;

  public static final RubyCallType<List<String>> SET_TABLE_NAME_CALL = new RailsTableNameCallType(SET_TABLE_NAME);

  public static final RubyCallType<List<String>> TABLE_NAME_CALL = new RailsTableNameCallType(TABLE_NAME);

  public static final RubyCallType<List<String>> ABSTRACT_CLASS_CALL = new RubyEvalCallType(ABSTRACT_CLASS);

  /**
   * Handles only calls whose parsed argument list has more than one entry, and only the first
   * entry's name becomes a symbol. For example, attribute :price, :decimal parses to two entries,
   * so "price" is indexed and emitted. A call with a single argument produces nothing.
   */
  public static final RubyCallType<List<Pair<String, SerializableType>>> ATTRIBUTE_CALL = new RubyAttrCallType("attribute", true, true) {
    @Override
    public void indexStub(final RPossibleCallStub<?> stub, final IndexSink sink) {
      // Indexing reads the argument data stored in the stub, so it uses no PSI, while process
      // reads the same data from the live call.
      final List<Pair<String, SerializableType>> args = stub.getCallData().getData(this);

      if (args.size() > 1) {
        final String name = args.get(0).first;
        RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, name), sink);
      }
    }

    @Override
    public boolean process(final Processor<Symbol> processor, final Symbol symbol, final RCall call, final PsiElement invocationPoint) {
      final List<Pair<String, SerializableType>> args = call.getData(this);

      if (args.size() > 1) {
        final String name = args.get(0).first;
        // The SerializableType paired with the first name is passed along with it, so the
        // resulting symbol carries that type.
        processArgument(symbol, call, processor, name, invocationPoint, args.get(0).second);
      }

      // Always reports that processing should continue, whatever the argument count.
      return true;
    }
  };

  /**
   * ActiveResource-style schema attribute calls; their data pairs each name with a type.
   */
  public static final RubyCallType<List<Pair<String, SerializableType>>> STRING_CALL = new RailsActiveResourceAttributeCallType("string");
  public static final RubyCallType<List<Pair<String, SerializableType>>> INTEGER_CALL = new RailsActiveResourceAttributeCallType("integer");
  public static final RubyCallType<List<Pair<String, SerializableType>>> FLOAT_CALL = new RailsActiveResourceAttributeCallType("float");

  /**
   * ActiveRecord column helpers. Some share command names with the three types above ("string",
   * "integer", "float"), but they are separate classes whose data is a plain list of names.
   */
  public static final RubyCallType<List<String>> T_BIGINT_CALL = new RailsActiveRecordAttributeCallType("bigint");
  public static final RubyCallType<List<String>> T_NUMERIC_CALL = new RailsActiveRecordAttributeCallType("numeric");
  public static final RubyCallType<List<String>> T_STRING_CALL = new RailsActiveRecordAttributeCallType("string");
  public static final RubyCallType<List<String>> T_TEXT_CALL = new RailsActiveRecordAttributeCallType("text");
  public static final RubyCallType<List<String>> T_INTEGER_CALL = new RailsActiveRecordAttributeCallType("integer");
  public static final RubyCallType<List<String>> T_FLOAT_CALL = new RailsActiveRecordAttributeCallType("float");
  public static final RubyCallType<List<String>> T_COLUMN_CALL = new RailsActiveRecordAttributeCallType("column");
  public static final RubyCallType<List<String>> T_INDEX_CALL = new RailsActiveRecordAttributeCallType("index");
  public static final RubyCallType<List<String>> T_DECIMAL_CALL = new RailsActiveRecordAttributeCallType("decimal");
  public static final RubyCallType<List<String>> T_TIME_CALL = new RailsActiveRecordAttributeCallType("time");
  public static final RubyCallType<List<String>> T_TIMESTAMP_CALL = new RailsActiveRecordAttributeCallType("timestamp");
  public static final RubyCallType<List<String>> T_DATE_CALL = new RailsActiveRecordAttributeCallType("date");
  public static final RubyCallType<List<String>> T_DATETIME_CALL = new RailsActiveRecordAttributeCallType("datetime");
  public static final RubyCallType<List<String>> T_BINARY_CALL = new RailsActiveRecordAttributeCallType("binary");
  public static final RubyCallType<List<String>> T_BOOLEAN_CALL = new RailsActiveRecordAttributeCallType("boolean");


  /**
   * Acts only when there are exactly two arguments, the new name followed by the existing one. For
   * example, alias_attribute :title, :name emits an alias title for name and an alias title= for
   * name=. Any other argument count yields no symbols.
   */
  public static final RubyCallType<List<String>> ALIAS_ATTRIBUTE_CALL = new RubyAliasCallType("alias_attribute") {
    @Override
    public void indexStub(final RPossibleCallStub<?> stub, final IndexSink sink) {
      final List<String> callArguments = stub.getCallData().getData(this);
      if (callArguments.size() == 2) {
        // Only the new names are indexed, matching the two alias symbols that process emits.
        RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, callArguments.get(0)), sink);
        RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, callArguments.get(0) + "="), sink);
      }
    }

    @Override
    public boolean process(final Processor<Symbol> processor, final Symbol symbol, final RCall call, final PsiElement invocationPoint) {
      final List<String> callArguments = call.getData(this);
      if (callArguments.size() == 2) {
        // The writer alias is formed by appending "=" to both sides, so title= points at name=.
        if (!processor.process(new AliasSymbol(call, callArguments.get(0), callArguments.get(1), Type.ALIAS, symbol))) return false;
        if (!processor.process(new AliasSymbol(call, callArguments.get(0) + "=", callArguments.get(1) + "=", Type.ALIAS, symbol))) return false;
      }
      return true;
    }
  };

  /**
   * class_attribute and config_accessor share ClassAttributeCallType; the only difference is that
   * config_accessor turns off the predicate getter.
   */
  public static final RubyCallType<List<String>> CLASS_ATTRIBUTE_CALL = new ClassAttributeCallType(CLASS_ATTRIBUTE);

  public static final RubyCallType<List<String>> CONFIG_ACCESSOR_CALL = new ClassAttributeCallType(CONFIG_ACCESSOR) {
    @Override
    protected boolean addsPredicateGetter() {
      return false;
    }
  };

  /**
   * Overrides getCallData so that every class_methods call yields a one-element list holding
   * CLASS_METHODS_FQN, whatever its arguments.
   */
  public static final RubyCallType<List<FQN>> CLASS_METHODS_CALL = new AnonymousDefiningCallType("class_methods") {

    @Override
    public @NotNull List<FQN> getCallData(@NotNull RPossibleCall call) {
      return Collections.singletonList(CLASS_METHODS_FQN);
    }
  };

  /**
   * A bare controller call qualifies only when isInBlockCall finds an enclosing block call that
   * passes the after_load command check; controller calls anywhere else are not given this type.
   */
  public static final RubyCallType<List<FQN>> ACTIVE_ADMIN_CONTROLLER_CALL = new AnonymousDefiningCallType("controller") {

    @Override
    public boolean isCompatible(@NotNull RPossibleCall call) {
      return RubyPsiUtil.isInBlockCall(call, blockCall -> RubyPsiUtil.isCallWithCommand(blockCall,"after_load"));
    }
  };

  public static final RubyCallType<List<FQN>> ACTIVE_SUPPORT_TESTING_DECLARATIVE_TEST_CALL = new RailsActiveSupportTestingCallType("test") {
    @Override
    public boolean isCompatible(@NotNull RPossibleCall call) {
      // Beyond the base check, the call must have exactly one argument and it must be a string
      // literal. getOnlyItem gives null for any other count, and instanceof is false on null. For
      // example, test "creates user" qualifies, while test with no argument or two arguments does
      // not.
      return super.isCompatible(call) && ContainerUtil.getOnlyItem(call.getArguments()) instanceof RStringLiteral;
    }
  };

  public static final RubyCallType<List<FQN>> ACTIVE_SUPPORT_TESTING_SETUP_CALL = new RailsActiveSupportTestingCallType("setup");

  public static final RubyCallType<List<FQN>> ACTIVE_SUPPORT_TESTING_TEARDOWN_CALL = new RailsActiveSupportTestingCallType("teardown");

  public static final RubyCallType<List<FQN>> MIGRATION_CALL = RailsMigrationCallType.INSTANCE;

  /**
   * The private types are singletons defined in their own classes; here they are used only for
   * registration.
   */
  private static final RubyCallType<?> ENUM_CALL = RailsEnumCallType.INSTANCE;

  private static final RubyCallType<?> ATTRIBUTE_METHOD_AFFIX_CALL = RailsAttributeMethodCallType.ATTRIBUTE_METHOD_AFFIX;

  private static final RubyCallType<?> ATTRIBUTE_METHOD_PREFIX_CALL = RailsAttributeMethodCallType.ATTRIBUTE_METHOD_PREFIX;

  private static final RubyCallType<?> ATTRIBUTE_METHOD_SUFFIX_CALL = RailsAttributeMethodCallType.ATTRIBUTE_METHOD_SUFFIX;

  /**
   * Registers every call type in this class in one batch, then adds the mattr family, which is
   * built fresh on each call rather than held in constants.
   */
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    registry.registerCallTypes(ATTR_INTERNAL_CALL, HELPER_CALL, HELPER_METHOD_CALL,
                               HIDE_ACTION_CALL, DELEGATE_CALL, CATTR_ACCESSOR_CALL, ATTR_ACCESSOR_WITH_DEFAULTS_CALL,
                               ATTR_READONLY_CALL, ACTIVE_ADMIN_CONTROLLER_CALL, HAS_MANY_CALL, HAS_AND_BELONGS_TO_MANY_CALL,
                               HAS_ONE_CALL, BELONGS_TO_CALL, ADV_ATTR_ACCESSOR_CALL, SCOPE_CALL, SET_TABLE_NAME_CALL, TABLE_NAME_CALL,
                               ATTRIBUTE_CALL, STRING_CALL, INTEGER_CALL, FLOAT_CALL, ALIAS_ATTRIBUTE_CALL,
                               CLASS_ATTRIBUTE_CALL, CONFIG_ACCESSOR_CALL, NESTED_ATTRIBUTES_CALL, RENDER_CALL,
                               HAS_ONE_ATTACHED_CALL, HAS_MANY_ATTACHED_CALL, ABSTRACT_CLASS_CALL, CLASS_METHODS_CALL,
                               MIGRATION_CALL, T_STRING_CALL, T_TEXT_CALL, T_INTEGER_CALL, T_FLOAT_CALL,
                               T_COLUMN_CALL, T_INDEX_CALL, T_DECIMAL_CALL, T_TIME_CALL, T_DATE_CALL,
                               T_DATETIME_CALL, T_BINARY_CALL, T_BOOLEAN_CALL, T_BIGINT_CALL, T_TIMESTAMP_CALL,
                               T_NUMERIC_CALL, ENUM_CALL, ATTRIBUTE_METHOD_AFFIX_CALL, ATTRIBUTE_METHOD_PREFIX_CALL,
                               ATTRIBUTE_METHOD_SUFFIX_CALL, ACTIVE_SUPPORT_TESTING_DECLARATIVE_TEST_CALL,
                               ACTIVE_SUPPORT_TESTING_SETUP_CALL, ACTIVE_SUPPORT_TESTING_TEARDOWN_CALL
    );
    // Yields the mattr_reader, mattr_writer and mattr_accessor call types.
    registerAccessorSet(registry, "mattr");
  }

  /**
   * Builds three attribute call types from a prefix: prefix_reader with a class read accessor and
   * the reader icon, prefix_writer with a class write accessor and the writer icon, and
   * prefix_accessor with both accessors and the accessor icon. With "mattr" these are
   * mattr_reader, mattr_writer and mattr_accessor.
   */
  private static void registerAccessorSet(final RubyCallTypeRegistry registry,
                                          @NonNls final String prefix) {
    final RubyCallType<List<Pair<String, SerializableType>>> rcat = new RubyAttrCallType(prefix + "_reader", true, false)
                                                                      .withReadClassAccessor()
                                                                      .withIcon(RFieldAttrPresentationUtil.ATTR_READER_ICON);

    // The flags are the reverse of the reader's (false, true), in line with a writer-only
    // declaration.
    final RubyCallType<List<Pair<String, SerializableType>>> wcat = new RubyAttrCallType(prefix + "_writer", false, true)
                                                                      .withWriteClassAccessor()
                                                                      .withIcon(RFieldAttrPresentationUtil.ATTR_WRITER_ICON);

    final RubyCallType<List<Pair<String, SerializableType>>> acat = new RubyAttrCallType(prefix + "_accessor", true, true)
                                                                      .withReadClassAccessor()
                                                                      .withWriteClassAccessor()
                                                                      .withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);
    // The three are registered only here, so they are reachable only through the registry.
    registry.registerCallTypes(rcat, wcat, acat);
  }
}
