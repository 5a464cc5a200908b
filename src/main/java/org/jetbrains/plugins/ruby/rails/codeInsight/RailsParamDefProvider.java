/*
 * Registers parameter definitions for Rails and ActiveSupport methods. Each paramDef call takes an
 * owning class or module name and one or more method names, then records an expression for each
 * argument in turn. These expressions are built from inherited helpers such as hash, array, either
 * and mayBe, and from RailsParamDefUtil builders such as tableNameRef, actionRef and viewRef. The
 * inherited registerParamDefs hook runs five private groups in a fixed order, oldest API first.
 * Many entries alias a new name to an existing definition through defineParamsCopy or
 * paramDefCopy, whose first argument is the new name and second the source; every such source is
 * registered earlier in that run order.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.ActionMethodRefParam;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.CreateTableForceParam;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.RailsParamDefUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.ValidatesKeysProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ResolvingParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

/**
 * Keeps no instance state of its own: every registration goes through methods inherited from
 * NewBaseParamDefProvider, and the static arrays below are only read here, never modified.
 */
public class RailsParamDefProvider extends NewBaseParamDefProvider {
    /**
     * The twelve filter method names, used three times: registered all at once on
     * ActionController::Filters::ClassMethods with the old filter hash, registered one by one on
     * AbstractController::Callbacks::ClassMethods with the newer hash, and then used as copy
     * sources for the matching _action names. A name added here therefore appears under all three.
     */
    private final static String[] FILTERS = new String[]{
        "append_before_filter",
        "before_filter",
        "prepend_before_filter",
        "append_after_filter",
        "after_filter",
        "prepend_after_filter",
        "append_around_filter",
        "around_filter",
        "prepend_around_filter",
        "skip_after_filter",
        "skip_before_filter",
        "skip_filter"
    };

    /**
     * The five calculation names registered together on ActiveRecord::Calculations::ClassMethods.
     * calculate is left out because it is registered separately with a leading operation-name
     * argument, and the oneOf in that definition repeats these same five names, so the two lists
     * should be edited together.
     */
    private final static String[] CALCULATORS_OLD = new String[]{"average", "count", "maximum", "minimum", "sum"};
    /**
     * Copy sources for the newer owners: the same five names plus calculate. Each of the six has a
     * definition under ActiveRecord::Calculations::ClassMethods, either from the array
     * registration or from the separate calculate one.
     */
    private final static String[] CALCULATORS = {"average", "count", "maximum", "minimum", "sum", "calculate"};

    /**
     * Eleven validation helper names that are copied from ActiveRecord::Validations::ClassMethods
     * onto ActiveModel::Validations::HelperMethods. Each has its own definition in
     * registerRailsParamDefs, which those copies name as their source, so a new entry needs a
     * matching definition there.
     */
    private final static String[] VALIDATORS = {
        "validates_length_of",
        "validates_size_of",
        "validates_exclusion_of",
        "validates_inclusion_of",
        "validates_uniqueness_of",
        "validates_format_of",
        "validates_confirmation_of",
        "validates_presence_of",
        "validates_associated",
        "validates_acceptance_of",
        "validates_numericality_of"
    };
    /**
     * Sixteen ActiveRecord::Base callback names that all share one definition: an array whose
     * items are either null or a symbol-style method reference into ActiveRecord::Base, followed
     * by the callbacks hash.
     */
    private final static String[] CALLBACKS = {
        "after_find",
        "after_initialize",
        "before_save",
        "after_save",
        "before_create",
        "after_create",
        "before_update",
        "after_update",
        "before_validation",
        "after_validation",
        "before_validation_on_create",
        "after_validation_on_create",
        "before_validation_on_update",
        "after_validation_on_update",
        "before_destroy",
        "after_destroy",
    };
    /**
     * Owner names reused by several registrations. ACTIVE_RECORD_CALCULATIONS also serves as a
     * prefix: appending ::ClassMethods yields the owner that the Rails 3 calculator copies read
     * from.
     */
    private static final String ACTIVE_RECORD_CALCULATIONS = "ActiveRecord::Calculations";
    private static final String ACTIVE_RECORD_QUERY_METHODS = "ActiveRecord::QueryMethods";
    private static final String ACTIVE_RECORD_PERSISTENCE_CLASS_METHODS = "ActiveRecord::Persistence::ClassMethods";

    /**
     * Runs the groups oldest first. The Rails 3 and Rails 4 groups copy definitions made by
     * earlier groups. For example, before_action copies the before_filter entry from the Rails 3
     * group, and ActiveRecord::Base::sum copies the entry made by registerRailsParamDefs. Keep
     * this order when adding a group whose copies read earlier entries.
     */
    @Override
    protected void registerParamDefs() {
        registerRailsParamDefs();
        registerRails3ParamDefs();
        registerRails4ParamDefs();
        registerRails5_1Paramdefs();
        registerRails6ParamDefs();
    }

    /**
     * Registers ActionMailbox callbacks and routing plus newer ActiveRecord bulk and relation
     * methods. Unlike the Rails 3 and Rails 4 groups, it makes no copies; every entry is defined
     * directly.
     */
    private void registerRails6ParamDefs() {
        // The three processing callbacks share one shape: an array of method references tied to
        // ActionMailbox::Base. This is the same pattern the controller filters use with
        // ActionController::Base. The owner string is used as written.
        paramDef("ActionMailbox::Callbacks::$$ANON$class_methods$$",
                "before_processing",
                array(methodRef("ActionMailbox::Base")));
        paramDef("ActionMailbox::Callbacks::$$ANON$class_methods$$",
                "after_processing",
                array(methodRef("ActionMailbox::Base")));
        paramDef("ActionMailbox::Callbacks::$$ANON$class_methods$$",
                "around_processing",
                array(methodRef("ActionMailbox::Base")));
        // hash(true) here pairs keys of any kind with mailbox references, so only the value side
        // of each routing entry uses a RailsParamDefUtil reference.
        paramDef("ActionMailbox::Routing::$$ANON$class_methods$$",
                "routing",
                hash(true).add(any(), RailsParamDefUtil.mailboxRef()));
        // pick and reselect take arrays of migrationRef items; extract_associated instead takes a
        // single used-association reference.
        paramDef(ACTIVE_RECORD_CALCULATIONS, "pick", false,
                array(RailsParamDefUtil.migrationRef()));
        paramDef(ACTIVE_RECORD_QUERY_METHODS, "extract_associated", false,
                RailsParamDefUtil.usedAssociationRef());
        paramDef(ACTIVE_RECORD_QUERY_METHODS, "reselect", false,
                array(RailsParamDefUtil.migrationRef()));
        // Local alias for the relation owner used by delete_by, destroy_by and touch_all.
        final String relation = "ActiveRecord::Relation";
        // delete_by and destroy_by describe one hash whose keys come from migrationRef and whose
        // values are any(); this is the shape written for a call such as destroy_by(name: value).
        paramDef(relation, "delete_by", false,
                hash().add(RailsParamDefUtil.migrationRef(), any()));
        paramDef(relation, "destroy_by", false,
                hash().add(RailsParamDefUtil.migrationRef(), any()));
        // touch_all has two parts: an array of migrationRef items, then an options hash whose only
        // listed key is time.
        paramDef(relation, "touch_all", false, array(RailsParamDefUtil.migrationRef()), hash().add(s("time"), any()));
        // The insert and upsert family pairs a row description with an options hash. The row is a
        // hash keyed by migrationRef with any() values. The options are unique_by and returning,
        // each an array of migrationRef; insert! lists only returning.
        paramDef(ACTIVE_RECORD_PERSISTENCE_CLASS_METHODS,
                "insert", false, hash().add(RailsParamDefUtil.migrationRef(), any()),
                hash().add(s("unique_by"), array(RailsParamDefUtil.migrationRef())).add(s("returning"), array(RailsParamDefUtil.migrationRef())));
        paramDef(ACTIVE_RECORD_PERSISTENCE_CLASS_METHODS,
                "insert!", false, hash().add(RailsParamDefUtil.migrationRef(), any()),
                hash().add(s("returning"), array(RailsParamDefUtil.migrationRef())));
        // The _all variants wrap the same row hash in arrayOf, so each element of the first
        // argument is a row hash; their options match insert and upsert.
        paramDef(ACTIVE_RECORD_PERSISTENCE_CLASS_METHODS,
                "insert_all", false, arrayOf(hash().add(RailsParamDefUtil.migrationRef(), any())),
                hash().add(s("unique_by"), array(RailsParamDefUtil.migrationRef())).add(s("returning"), array(RailsParamDefUtil.migrationRef())));
        paramDef(ACTIVE_RECORD_PERSISTENCE_CLASS_METHODS,
                "insert_all!", false, arrayOf(hash().add(RailsParamDefUtil.migrationRef(), any())),
                hash().add(s("unique_by"), array(RailsParamDefUtil.migrationRef())).add(s("returning"), array(RailsParamDefUtil.migrationRef())));
        paramDef(ACTIVE_RECORD_PERSISTENCE_CLASS_METHODS,
                "upsert", false, hash().add(RailsParamDefUtil.migrationRef(), any()),
                hash().add(s("unique_by"), array(RailsParamDefUtil.migrationRef())).add(s("returning"), array(RailsParamDefUtil.migrationRef())));
        paramDef(ACTIVE_RECORD_PERSISTENCE_CLASS_METHODS,
                "upsert_all", false, arrayOf(hash().add(RailsParamDefUtil.migrationRef(), any())),
                hash().add(s("unique_by"), array(RailsParamDefUtil.migrationRef())).add(s("returning"), array(RailsParamDefUtil.migrationRef())));
    }

    /**
     * Only form_with is registered here.
     */
    private void registerRails5_1Paramdefs() {
        // Most form_with keys map to null. The url key may also be a url_for-style options hash,
        // format is limited to json or xml, and authenticity_token, local and skip_enforcing_utf8
        // take bool().
        paramDef("ActionView::Helpers::FormHelper", "form_with",
                hash().
                        add(s("url"), either(null, RailsParamDefUtil.urlForOptionsParamDefHash())).
                        add(s("method"), null).
                        add(s("format"), either(s("json"), s("xml"))).
                        add(s("scope"), null).
                        add(s("model"), null).
                        add(s("authenticity_token"), bool()).
                        add(s("local"), bool()).
                        add(s("skip_enforcing_utf8"), bool()).
                        add(s("builder"), null).
                        add(s("id"), null).
                        add(s("class"), null).
                        add(s("data"), null).
                        add(s("html"), null));
    }

    /**
     * Defines nothing new: every entry copies a definition registered by registerRails3ParamDefs
     * or registerRailsParamDefs.
     */
    private void registerRails4ParamDefs() {
        // Each filter name has _filter replaced by _action, so before_filter becomes before_action
        // and skip_filter becomes skip_action. The result copies the Rails 3 AbstractController
        // definition for the original name.
        for (String filter : FILTERS) {
            defineParamsCopy("AbstractController::Callbacks::ClassMethods::" + filter.replace("_filter", "_action"),
                    "AbstractController::Callbacks::ClassMethods::" + filter);
        }
        // layout copies the old ActionController::Layout definition; the Rails 3 group copies the
        // same source to AbstractController::Layouts.
        defineParamsCopy("ActionView::Layouts::ClassMethods::layout", "ActionController::Layout::ClassMethods::layout");
        defineParamsCopy("ActiveModel::DeprecatedMassAssignmentSecurity::ClassMethods::attr_accessible", "ActiveRecord::Base::attr_accessible");
        defineParamsCopy("ActiveRecord::Core::ClassMethods::find", "ActiveRecord::Base::find");
    }

    /**
     * Mixes new definitions for routing, controllers, ActiveRecord relations and validation with
     * copies that move old definitions onto Rails 3 owners. Each copy source is registered either
     * by registerRailsParamDefs or earlier in this method.
     */
    private void registerRails3ParamDefs() {
        // match takes an optional first argument that is either a controller-with-action reference
        // or null. It then takes a hash(...) built from the same reference, with to, as and via
        // keys; to reuses that reference.
        paramDef("ActionDispatch::Routing::Mapper::Base", "match",
                mayBe(either(RailsParamDefUtil.controllerWithActionRef(), null)),
                hash(RailsParamDefUtil.controllerWithActionRef()).add(s("to"), RailsParamDefUtil.controllerWithActionRef()).add(s("as"), null).add(s("via"), null));
        // The Rails 3 root accepts either null or a hash. That hash's action reference is given
        // ":controller", with a colon, where the older Mapper root passes "controller".
        paramDef("ActionDispatch::Routing::Mapper::Base", "root",
                either(null, hash(true).add(s("controller"), RailsParamDefUtil.controllerRef()).add(s("action"), RailsParamDefUtil.actionRef(":controller")).add(s("as"), null).add(s("via"), null)));
        // url_for, resources and resource on the Rails 3 mapper and on DeprecatedMapper reuse the
        // old ActionController definitions, so edits to those old entries carry over to these
        // names.
        defineParamsCopy("ActionDispatch::Routing::UrlFor::url_for", "ActionController::Base::url_for");
        defineParamsCopy("ActionDispatch::Routing::Mapper::Resources::resources", "ActionController::Resources::resources");
        defineParamsCopy("ActionDispatch::Routing::Mapper::Resources::resource", "ActionController::Resources::resource");
        defineParamsCopy("ActionDispatch::Routing::DeprecatedMapper::resources", "ActionController::Resources::resources");
        defineParamsCopy("ActionDispatch::Routing::DeprecatedMapper::resource", "ActionController::Resources::resource");
        // Registers each of the twelve filter names separately with method references into
        // ActionController::Base and beforeFilterHash. The old group instead uses one array
        // registration with oldBeforeFilterHash. The Rails 4 _action copies read these entries.
        for (String filter : FILTERS) {
            paramDef("AbstractController::Callbacks::ClassMethods", filter,
                    array(methodRef("ActionController::Base")),
                    RailsParamDefUtil.beforeFilterHash());
        }
        // Render, helper and layout definitions move from ActionController to AbstractController,
        // ActionController::Instrumentation and ActionController::Rendering owners. Several of
        // these owners copy the same ActionController::Base::render source.
        defineParamsCopy("AbstractController::Rendering::render", "ActionController::Base::render");
        defineParamsCopy("AbstractController::Rendering::render_to_string", "ActionController::Base::render_to_string");
        defineParamsCopy("AbstractController::Helpers::ClassMethods::helper", "ActionController::Helpers::ClassMethods::helper");
        defineParamsCopy("AbstractController::Helpers::ClassMethods::helper_method", "ActionController::Helpers::ClassMethods::helper_method");
        defineParamsCopy("AbstractController::Layouts::ClassMethods::layout", "ActionController::Layout::ClassMethods::layout");
        defineParamsCopy("ActionController::Instrumentation.render", "ActionController::Base::render");
        defineParamsCopy("ActionController::Instrumentation.render_to_string", "ActionController::Base::render_to_string");
        defineParamsCopy("ActionController::Instrumentation.redirect_to", "ActionController::Base::redirect_to");
        defineParamsCopy("ActionController::HideActions::ClassMethods::hide_action", "ActionController::Base::hide_action");
        defineParamsCopy("ActionController::Rendering::render", "ActionController::Base::render");
        defineParamsCopy("ActionController::Redirecting::redirect_to", "ActionController::Base::redirect_to");
        // force_ssl and stream accept only the shared before-filter hash;
        // http_basic_authenticate_with adds name, password and realm keys and merges that hash in.
        paramDef("ActionController::ForceSSL::ClassMethods", "force_ssl",
                RailsParamDefUtil.beforeFilterHash());
        paramDef("ActionController::HttpAuthentication::Basic::ControllerMethods::ClassMethods", "http_basic_authenticate_with",
                hash().add(s("name"), null).add(s("password"), null).add(s("realm"), null).merge(RailsParamDefUtil.beforeFilterHash()));
        paramDef("ActionController::Streaming::ClassMethods", "stream",
                RailsParamDefUtil.beforeFilterHash());
        // Three copies per name, eighteen in all. For sum, the copies ActiveRecord::Base::sum,
        // ActiveRecord::Calculations::sum and ActiveRecord::Querying::sum each read
        // ActiveRecord::Calculations::ClassMethods::sum. The calculate source comes from its
        // separate definition in the old group.
        for (String calculator : CALCULATORS) {
            defineParamsCopy("ActiveRecord::Base::" + calculator, "ActiveRecord::Calculations::ClassMethods::" + calculator);
            defineParamsCopy("ActiveRecord::Calculations::" + calculator, "ActiveRecord::Calculations::ClassMethods::" + calculator);
            defineParamsCopy("ActiveRecord::Querying::" + calculator, "ActiveRecord::Calculations::ClassMethods::" + calculator);
        }
        // includes is registered on both Base and Relation through paramDefArel. Its argument is
        // either an arrayOf include items or one or more complex arguments, each wrapped in
        // either.
        paramDefArel("includes",
                either(arrayOf(RailsParamDefUtil.activeRecordFinderIncludesListItem()),
                        oneComplexArgOrMoreOf(either(RailsParamDefUtil.activeRecordFinderIncludesListItem()))));
        // preload, eager_load and references reuse the includes shape on both owners; their source
        // is the Relation entry that paramDefArel has just made.
        defineParamsCopy("ActiveRecord::Base::preload", "ActiveRecord::Relation::includes");
        defineParamsCopy("ActiveRecord::Relation::preload", "ActiveRecord::Relation::includes");
        defineParamsCopy("ActiveRecord::Base::eager_load", "ActiveRecord::Relation::includes");
        defineParamsCopy("ActiveRecord::Relation::eager_load", "ActiveRecord::Relation::includes");
        defineParamsCopy("ActiveRecord::Base::references", "ActiveRecord::Relation::includes");
        defineParamsCopy("ActiveRecord::Relation::references", "ActiveRecord::Relation::includes");
        // readonly takes one bool() argument on both Base and Relation.
        paramDefArel("readonly", bool());

        // The ActiveRecord::Querying owner copies the Relation definitions. Its preload,
        // eager_load and references entries read Relation entries that are themselves copies of
        // includes made above.
        defineParamsCopy("ActiveRecord::Querying::includes", "ActiveRecord::Relation::includes");
        defineParamsCopy("ActiveRecord::Querying::preload", "ActiveRecord::Relation::preload");
        defineParamsCopy("ActiveRecord::Querying::preload", "ActiveRecord::Relation::preload");
        defineParamsCopy("ActiveRecord::Querying::eager_load", "ActiveRecord::Relation::eager_load");
        defineParamsCopy("ActiveRecord::Querying::references", "ActiveRecord::Relation::references");
        // validates takes one or more string literals described by migrationRef, then an options
        // hash. Some keys carry their own value shapes: numericality is bool() or the numericality
        // hash, and length is a hash of size options or null. Other keys come from
        // ValidatesKeysProvider with bool() values. validatorsEachParamsHash is merged both at top
        // level and inside format and length.
        paramDef("ActiveModel::Validations::ClassMethods", "validates",
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                hash().
                        add(s("acceptance"), bool()).
                        add(s("confirmation"), bool()).
                        add(s("inclusion"), null).
                        add(s("exclusion"), null).
                        add(s("numericality"), either(bool(), RailsParamDefUtil.numericalityParamsHash())).
                        add(s("presence"), bool()).
                        add(s("uniqueness"), either(bool(), hash().add(s("case_sensitive"), bool()))).
                        add(s("format"), either(hash().add(s("with"), null).add(s("message"), null).merge(RailsParamDefUtil.validatorsEachParamsHash()), null)).
                        add(s("length"), either(hash().
                                add(s("minimum"), null).
                                add(s("maximum"), null).
                                add(s("within"), null).
                                add(s("is"), null).
                                add(s("tokenizer"), null).
                                add(s("too_short"), null).
                                add(s("too_long"), null).
                                merge(RailsParamDefUtil.validatorsEachParamsHash()), null)).
                        add(new ValidatesKeysProvider(), bool()).
                        merge(RailsParamDefUtil.validatorsEachParamsHash()));
        // Each of the eleven VALIDATORS names on ActiveModel::Validations::HelperMethods copies
        // the ActiveRecord::Validations::ClassMethods definition of the same name. For example,
        // validates_size_of shares the entry registered together with validates_length_of.
        for (String validator : VALIDATORS) {
            defineParamsCopy("ActiveModel::Validations::HelperMethods::" + validator, "ActiveRecord::Validations::ClassMethods::" + validator);
        }
        // validates_each, validate, attr_accessible and attr_protected likewise move to their
        // ActiveModel owners; attr_accessible gets a second ActiveModel copy in the Rails 4 group.
        defineParamsCopy("ActiveModel::Validations::ClassMethods::validates_each", "ActiveRecord::Validations::ClassMethods::validates_each");
        defineParamsCopy("ActiveModel::Validations::ClassMethods::validate", "ActiveRecord::Validations::validate");
        defineParamsCopy("ActiveModel::MassAssignmentSecurity::ClassMethods::attr_accessible", "ActiveRecord::Base::attr_accessible");
        defineParamsCopy("ActiveModel::MassAssignmentSecurity::ClassMethods::attr_protected", "ActiveRecord::Base::attr_protected");
        // Both ActionView render owners and the nested asset tag helper modules copy the single
        // ActionView::Base and AssetTagHelper definitions from the old group.
        defineParamsCopy("ActionView::Rendering::render", "ActionView::Base::render");
        defineParamsCopy("ActionView::Helpers::RenderingHelper::render", "ActionView::Base::render");
        defineParamsCopy("ActionView::Helpers::AssetTagHelper::JavascriptTagHelpers::javascript_include_tag",
                "ActionView::Helpers::AssetTagHelper::javascript_include_tag");
        defineParamsCopy("ActionView::Helpers::AssetTagHelper::StylesheetTagHelpers::stylesheet_link_tag",
                "ActionView::Helpers::AssetTagHelper::stylesheet_link_tag");
        // button_tag leaves its first argument as null and lists its options in a hash(true); the
        // confirm? key is used as written.
        paramDef("ActionView::Helpers::FormTagHelper", "button_tag",
                null, hash(true).add(s("confirm?"), null).add(s("disabled"), bool()).add(s("disable_with"), null));
        // mail lists its header keys with null values; only template_name and template_path get
        // references. template_name's view reference is given the string template_path, the same
        // text as its sibling key.
        paramDef("ActionMailer::Base", "mail", hash().
                add(s("to"), null).
                add(s("from"), null).
                add(s("content_type"), null).
                add(s("parts_order"), null).
                add(s("subject"), null).
                add(s("charset"), null).
                add(s("body"), null).
                add(s("cc"), null).
                add(s("bcc"), null).
                add(s("date"), null).
                add(s("template_name"), RailsParamDefUtil.viewRef("template_path")).
                add(s("template_path"), RailsParamDefUtil.fileRef(false, "view_root", true))
        );
        // order is one of two forms. The first is a single optional anything. The second is an
        // optional run of string literals described by migrationRef, followed by a hash mapping
        // migrationRef keys to asc or desc as strings or symbols; this is the form written for
        // calls like order(:name, created_at: :desc).
        paramDef("ActiveRecord::Relation", "order", false, either(mayBe(any()),
                seq(mayBe(oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef())),
                        hash().add(RailsParamDefUtil.migrationRef(), oneOfStringsOrSymbols(s("asc"), s("desc"))))));
        // Base::order copies the Relation entry registered just before it; Base::where does the
        // same below.
        defineParamsCopy("ActiveRecord::Base::order", "ActiveRecord::Relation::order");
        // where offers three alternatives: one or more complex arguments of nil(), an arrayOf
        // nil(), or a hash(true) whose keys may be migrationRef or tableNameRef items.
        paramDef("ActiveRecord::Relation", "where", false,
                either(oneComplexArgOrMoreOf(nil()), arrayOf(nil()),
                        hash(true).add(RailsParamDefUtil.migrationRef(), null).add(RailsParamDefUtil.tableNameRef(), null)));
        defineParamsCopy("ActiveRecord::Base::where", "ActiveRecord::Relation::where");
        // joins and left_joins both accept include-style items, either as one or more complex
        // arguments or as an array; only joins also has a mayBe(string()) alternative.
        paramDefArel("joins", either(mayBe(string()), oneComplexArgOrMoreOf(RailsParamDefUtil.activeRecordFinderIncludesListItem()), arrayOf(RailsParamDefUtil.activeRecordFinderIncludesListItem())));
        paramDefArel("left_joins", either(oneComplexArgOrMoreOf(RailsParamDefUtil.activeRecordFinderIncludesListItem()), arrayOf(RailsParamDefUtil.activeRecordFinderIncludesListItem())));
        // left_outer_joins copies left_joins on both owners. The Querying copy further down reads
        // the Relation copy made here rather than left_joins directly.
        defineParamsCopy("ActiveRecord::Base::left_outer_joins", "ActiveRecord::Relation::left_joins");
        defineParamsCopy("ActiveRecord::Relation::left_outer_joins", "ActiveRecord::Relation::left_joins");

        // Querying copies of the relation methods defined above; find comes from the old
        // ActiveRecord::Base entry.
        defineParamsCopy("ActiveRecord::Querying::order", "ActiveRecord::Relation::order");
        defineParamsCopy("ActiveRecord::Querying::where", "ActiveRecord::Relation::where");
        defineParamsCopy("ActiveRecord::Querying::joins", "ActiveRecord::Relation::joins");
        defineParamsCopy("ActiveRecord::Querying::left_joins", "ActiveRecord::Relation::left_joins");
        defineParamsCopy("ActiveRecord::Querying::left_outer_joins", "ActiveRecord::Relation::left_outer_joins");
        defineParamsCopy("ActiveRecord::Querying::find", "ActiveRecord::Base::find");
    }

    /**
     * The oldest and largest group. It covers ActiveSupport try and delegate, ActionController and
     * ActionView helpers, ActiveRecord finders, validations, associations and callbacks, schema
     * statements and calculations. Most later copies read sources registered here, which is why
     * registerParamDefs calls it first.
     */
    private void registerRailsParamDefs() {
        // try and try! share one definition whose optional first argument is a method reference
        // restricted to PUBLIC visibility. The four copies below put the same definition on
        // ActiveSupport::Try and Object.
        paramDef("ActiveSupport::Tryable", new String[]{"try", "try!"}, false,
                mayBe(methodRef().withVisibility(Visibility.PUBLIC)));
        // paramDefCopy takes FQN objects built with FQN.of, unlike defineParamsCopy, which takes
        // plain strings; here owner and method are joined with a dot.
        paramDefCopy(FQN.of("ActiveSupport::Try.try"), FQN.of("ActiveSupport::Tryable.try"));
        paramDefCopy(FQN.of("ActiveSupport::Try.try!"), FQN.of("ActiveSupport::Tryable.try!"));
        paramDefCopy(FQN.of("Object.try"), FQN.of("ActiveSupport::Tryable.try"));
        paramDefCopy(FQN.of("Object.try!"), FQN.of("ActiveSupport::Tryable.try!"));


        // delegate takes an array of anything for the method names, then a hash. In that hash, to
        // is a PUBLIC instance method reference, allow_nil is bool() and prefix is any().
        paramDef("Module", "delegate",
                array(any()),
                hash().add("allow_nil", bool()).add("prefix", any()).add("to", instanceMethodRef().withVisibility(Visibility.PUBLIC)));

        // render and render_to_string on ActionController::Base share one definition. The first
        // argument is the render hash, a view reference or the update literal; the second is the
        // render hash again. Several Rails 3 owners copy this entry.
        paramDef("ActionController::Base", list("render", "render_to_string"),
                either(RailsParamDefUtil.renderParamDefHash(), RailsParamDefUtil.viewRef(), oneOf(s("update"))),
                RailsParamDefUtil.renderParamDefHash());

        // hide_action takes an array of public controller method references; the argument true is
        // passed as written.
        paramDef("ActionController::Base", "hide_action", array(RailsParamDefUtil.controllerPublicMethodRef(true)));
        // assert_redirected_to takes an optional first argument that is null, the back literal, a
        // url_for hash or a URL reference, then an optional second argument. The older
        // ActionController::Assertions name copies this entry.
        paramDef("ActionDispatch::Assertions::ResponseAssertions", "assert_redirected_to",
                either(mayBe(null),
                        oneOf(s("back")),
                        either(RailsParamDefUtil.urlForOptionsParamDefHash(), RailsParamDefUtil.urlRef())),
                mayBe(null));
        defineParamsCopy("ActionController::Assertions::ResponseAssertions::assert_redirected_to", "ActionDispatch::Assertions::ResponseAssertions::assert_redirected_to");

        // redirect_to describes three arguments. The first is optional. The second is either back
        // or a hash of status, alert, notice and flash merged with url_for options. The third is a
        // hash holding only status. Both status entries use statusCodeRef.
        paramDef("ActionController::Base", "redirect_to", mayBe(null),
                either(oneOf(s("back")),
                        hash().
                                add(s("status"), RailsParamDefUtil.statusCodeRef()).
                                add(s("alert"), null).
                                add(s("notice"), null).
                                add(s("flash"), null).
                                merge(RailsParamDefUtil.urlForOptionsParamDefHash())),
                hash().
                        add(s("status"), RailsParamDefUtil.statusCodeRef()));

        // verify uses one options hash: only and except hold arrays of action references, and
        // render reuses the render hash.
        paramDef("ActionController::Verification::ClassMethods", "verify",
                hash().
                        add(s("method"), RailsParamDefUtil.linkToMethods()).
                        add(s("only"), array(RailsParamDefUtil.actionRef())).
                        add(s("except"), array(RailsParamDefUtil.actionRef())).
                        add(s("redirect_to"), null).
                        add(s("params"), null).
                        add(s("session"), null).
                        add(s("flash"), null).
                        add(s("xhr"), bool()).
                        add(s("add_flash"), null).
                        add(s("add_headers"), null).
                        add(s("redirect_to"), null).
                        add(s("render"), RailsParamDefUtil.renderParamDefHash()));
        // paginate takes a model reference, then a hash with per_page.
        paramDef("ActionController::Pagination::ClassMethods", "paginate",
                RailsParamDefUtil.modelRef(),
                hash().
                        add(s("per_page"), null));
        // The String[] overload registers all twelve filter names on this owner in one call, each
        // with method references into ActionController::Base and oldBeforeFilterHash.
        paramDef("ActionController::Filters::ClassMethods", FILTERS,
                array(methodRef("ActionController::Base")),
                RailsParamDefUtil.oldBeforeFilterHash());
        // url_for is either a url_for options hash or a URL reference; the Rails 3 UrlFor owner
        // and ActionView::Helpers::UrlHelper both copy it.
        paramDef("ActionController::Base", "url_for",
                either(RailsParamDefUtil.urlForOptionsParamDefHash(), RailsParamDefUtil.urlRef()));
        // layout takes a layout reference, then an only/except hash of action arrays. The Rails 3
        // and Rails 4 groups copy it onto AbstractController::Layouts and ActionView::Layouts.
        paramDef("ActionController::Layout::ClassMethods", "layout",
                RailsParamDefUtil.layoutRef(),
                hash().
                        add(s("only"), array(RailsParamDefUtil.actionRef())).
                        add(s("except"), array(RailsParamDefUtil.actionRef()))
        );
        // helper takes helper references, while helper_method below takes instance method
        // references; the Rails 3 AbstractController owners copy both.
        paramDef("ActionController::Helpers::ClassMethods", "helper",
                array(RailsParamDefUtil.helperRef()));
        paramDef("ActionController::Helpers::ClassMethods", "helper_method",
                array(instanceMethodRef()));
        // The old route mapper's root and connect tie the action reference to the string
        // controller, which is the key under which the controller reference sits in the same hash.
        paramDef("ActionController::Routing::RouteSet::Mapper", "root",
                either(null, hash(true).add(s("action"), RailsParamDefUtil.actionRef("controller")).add(s("controller"), RailsParamDefUtil.controllerRef())));
        paramDef("ActionController::Routing::RouteSet::Mapper", "connect",
                null,
                hash(true).
                        add(s("action"), RailsParamDefUtil.actionRef("controller")).
                        add(s("controller"), RailsParamDefUtil.controllerRef()).
                        add(s("requirements"), null));
        // resources and resource take an array of symbol-style controller references, then a
        // hash(true) of options. The member key holds a hash whose keys come from
        // ActionMethodRefParam with a ResolvingParamDependency(0) and whose values are
        // linkToMethods; shallow is bool(). The Rails 3 mapper owners copy this entry.
        paramDef("ActionController::Resources", list("resources", "resource"),
                array(RailsParamDefUtil.controllerRef(LookupItemType.Symbol)),
                hash(true).add(s("controller"), RailsParamDefUtil.controllerRef()).
                        add(s("collection"), null).
                        add(s("member"), hash().add(new ActionMethodRefParam(new ResolvingParamDependency(0)), RailsParamDefUtil.linkToMethods())).
                        add(s("new"), null).
                        add(s("singular"), null).
                        add(s("requirements"), null).
                        add(s("conditions"), null).
                        add(s("as"), null).
                        add(s("has_one"), null).
                        add(s("has_many"), null).
                        add(s("path_names"), null).
                        add(s("path_prefix"), null).
                        add(s("name_prefix"), null).
                        add(s("shallow"), bool()));
        // only and except accept actionWithChildrenRef arrays here, whereas session, verify and
        // layout use plain actionRef arrays.
        paramDef("ActionController::RequestForgeryProtection::ClassMethods", "protect_from_forgery",
                hash().
                        add(s("secret"), null).
                        add(s("digest"), null).
                        add(s("only"), array(RailsParamDefUtil.actionWithChildrenRef())).
                        add(s("except"), array(RailsParamDefUtil.actionWithChildrenRef()))
        );
        // session may start with the literal off, followed by a hash of session options.
        paramDef("ActionController::SessionManagement::ClassMethods", "session",
                mayBe(s("off")),
                hash().
                        add(s("session_secure"), bool()).
                        add(s("if"), null).
                        add(s("only"), array(RailsParamDefUtil.actionRef())).
                        add(s("except"), array(RailsParamDefUtil.actionRef())));

        // attr_accessible and attr_protected take one or more attribute references and an as
        // option; the Rails 3 and Rails 4 groups copy them onto ActiveModel owners.
        paramDef("ActiveRecord::Base", list("attr_accessible", "attr_protected"),
                oneStringLiteralOrMoreOf(RailsParamDefUtil.attributeRef()),
                hash().add(s("as"), null));
        // validate takes instance method references, with if and unless options that are each an
        // optional instance method reference. The Rails 3 copy onto
        // ActiveModel::Validations::ClassMethods reads this entry.
        paramDef("ActiveRecord::Validations", "validate",
                array(instanceMethodRef()), hash().add(s("if"), mayBe(instanceMethodRef())).add("unless", mayBe(instanceMethodRef())));
        // validates_each is the only ActiveRecord validator here that uses
        // validatorsEachParamsHash directly. presence uses validationMethodParamsHash and
        // numericality uses numericalityParamsHash; all the others use
        // specialValidatorsParamsHash.
        paramDef("ActiveRecord::Validations::ClassMethods", "validates_each",
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                RailsParamDefUtil.validatorsEachParamsHash());
        // validates_length_of and validates_size_of share one entry that lists the size keys
        // before merging the shared special-validator hash.
        paramDef("ActiveRecord::Validations::ClassMethods", list("validates_length_of", "validates_size_of"),
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                hash().
                        add(s("minimum"), null).
                        add(s("maximum"), null).
                        add(s("is"), null).
                        add(s("within"), null).
                        add(s("in"), null).
                        add(s("too_long"), null).
                        add(s("too_short"), null).
                        add(s("wrong_length"), null).
                        add(s("tokenizer"), null).
                        merge(RailsParamDefUtil.specialValidatorsParamsHash()));
        paramDef("ActiveRecord::Validations::ClassMethods", list("validates_exclusion_of", "validates_inclusion_of"),
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                hash().add(s("within"), null).add(s("in"), null).merge(RailsParamDefUtil.specialValidatorsParamsHash()));
        paramDef("ActiveRecord::Validations::ClassMethods", "validates_uniqueness_of",
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                hash().add(s("scope"), null).
                        add(s("case_sensitive"), null).
                        merge(RailsParamDefUtil.specialValidatorsParamsHash()));
        paramDef("ActiveRecord::Validations::ClassMethods", "validates_format_of",
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                hash().add(s("with"), null).merge(RailsParamDefUtil.specialValidatorsParamsHash()));
        paramDef("ActiveRecord::Validations::ClassMethods", "validates_confirmation_of",
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                RailsParamDefUtil.specialValidatorsParamsHash());
        // presence accepts column references or used-association references for its names, and
        // adds message to validationMethodParamsHash instead of using the special hash.
        paramDef("ActiveRecord::Validations::ClassMethods", "validates_presence_of",
                oneStringLiteralOrMoreOf(either(RailsParamDefUtil.migrationRef(), RailsParamDefUtil.usedAssociationRef())),
                hash().add(s("message"), null).merge(RailsParamDefUtil.validationMethodParamsHash()));
        paramDef("ActiveRecord::Validations::ClassMethods", "validates_associated",
                oneStringLiteralOrMoreOf(RailsParamDefUtil.usedAssociationRef()),
                RailsParamDefUtil.specialValidatorsParamsHash());
        paramDef("ActiveRecord::Validations::ClassMethods", "validates_acceptance_of",
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                hash().add(s("accept"), null).merge(RailsParamDefUtil.specialValidatorsParamsHash()));
        paramDef("ActiveRecord::Validations::ClassMethods", "validates_numericality_of",
                oneStringLiteralOrMoreOf(RailsParamDefUtil.migrationRef()),
                RailsParamDefUtil.numericalityParamsHash());
        // find on ActiveRecord::Base takes an array holding first, last or all, then the finders
        // hash; first, last and all as methods take only that hash. The Rails 3 and Rails 4 groups
        // copy find onto Querying and Core::ClassMethods.
        paramDef("ActiveRecord::Base", "find", false,
                array(oneOf(s("first"), s("last"), s("all"))),
                RailsParamDefUtil.findersParamsHash());
        paramDef("ActiveRecord::Base", list("first", "last", "all"), false,
                RailsParamDefUtil.findersParamsHash());
        // belongs_to takes an association reference, an optional second argument of any kind, then
        // its own keys merged with the options shared by all four association macros. Its
        // dependent key allows delete or destroy, and foreign_key uses migrationRef.
        paramDef("ActiveRecord::Associations::ClassMethods", "belongs_to",
                RailsParamDefUtil.associationRef(),
                mayBe(any()),
                hash().
                        add(s("counter_cache"), any()).
                        add(s("default"), any()).
                        add(s("dependent"), oneOf(s("delete"), s("destroy"))).
                        add(s("foreign_key"), RailsParamDefUtil.migrationRef()).
                        add(s("foreign_type"), any()).
                        add(s("inverse_of"), RailsParamDefUtil.inverseAssocRef()).
                        add(s("optional"), bool()).
                        add(s("primary_key"), RailsParamDefUtil.modelMethodRef()).
                        add(s("polymorphic"), bool()).
                        add(s("required"), bool()).
                        add(s("touch"), bool()).
                        merge(RailsParamDefUtil.associationsCommonHashParams())
        );
        // has_many and has_one also merge the hash they share with each other. Their dependent
        // lists differ only in delete_all versus delete. The optional second argument of has_many
        // is nil(), while that of has_one is any().
        paramDef("ActiveRecord::Associations::ClassMethods", "has_many",
                RailsParamDefUtil.associationRef(),
                mayBe(nil()),
                hash().
                        add(s("counter_cache"), any()).
                        add(s("dependent"), oneOf(s("destroy"), s("delete_all"), s("nullify"), s("restrict_with_exception"), s("restrict_with_error"))).
                        add(s("extend"), any()).
                        merge(RailsParamDefUtil.associationsCommonHashParams()).
                        merge(RailsParamDefUtil.hasOneManyCommonHashParams())
        );
        paramDef("ActiveRecord::Associations::ClassMethods", "has_one",
                RailsParamDefUtil.associationRef(),
                mayBe(any()),
                hash().
                        add(s("dependent"), oneOf(s("destroy"), s("delete"), s("nullify"), s("restrict_with_exception"), s("restrict_with_error"))).
                        add(s("required"), bool()).
                        merge(RailsParamDefUtil.associationsCommonHashParams()).
                        merge(RailsParamDefUtil.hasOneManyCommonHashParams())
        );
        // has_and_belongs_to_many takes join_table from associationsJoinTable and foreign_key from
        // joinFieldRef(0), and merges only the common association hash.
        paramDef("ActiveRecord::Associations::ClassMethods", "has_and_belongs_to_many",
                RailsParamDefUtil.associationRef(),
                mayBe(nil()),
                hash().
                        add(s("join_table"), RailsParamDefUtil.associationsJoinTable()).
                        add(s("foreign_key"), RailsParamDefUtil.joinFieldRef(0)).
                        add(s("association_foreign_key"), any()).
                        merge(RailsParamDefUtil.associationsCommonHashParams())
        );
        // The String[] overload gives all sixteen CALLBACKS names this single definition.
        paramDef("ActiveRecord::Base", CALLBACKS,
                array(either(null, methodRef("ActiveRecord::Base", LookupItemType.Symbol))),
                RailsParamDefUtil.callbacksHash());
        // accepts_nested_attributes_for takes a used-association reference and four options, two
        // of them bool().
        paramDef("ActiveRecord::NestedAttributes::ClassMethods", "accepts_nested_attributes_for",
                RailsParamDefUtil.usedAssociationRef(),
                hash().
                        add(s("allow_destroy"), bool()).
                        add(s("reject_if"), null).
                        add(s("limit"), null).
                        add(s("update_only"), bool())
        );
        // enum takes a hash whose keys are attribute references and whose values are any().
        paramDef("ActiveRecord::Enum", "enum",
                hash().add(RailsParamDefUtil.attributeRef(), any()));

        // form_tag takes an optional first argument, then url_for options, then an HTML-style
        // hash(true) whose method key uses linkToMethods.
        paramDef("ActionView::Helpers::FormTagHelper", "form_tag",
                mayBe(null),
                RailsParamDefUtil.urlForOptionsParamDefHash(),
                hash(true).add(s("method"), RailsParamDefUtil.linkToMethods()).add(s("multipart"), null).add(s("id"), null).add(s("url"), null)
        );
        // The four link_to variants share one entry: a null first argument, then url_for options,
        // back or null, then a hash(true) of HTML attributes. style uses mayBeOneOf with display:
        // none, rel and rev use relRef, and shape and target use fixed string lists.
        paramDef("ActionView::Helpers::UrlHelper",
                list("link_to", "link_to_if", "link_to_unless", "link_to_unless_current"),
                null,
                either(RailsParamDefUtil.urlForOptionsParamDefHash(), oneOf(s("back")), null),
                hash(true).
                        add(s("confirm"), null).
                        add(s("method"), RailsParamDefUtil.linkToMethods()).
                        add(s("popup"), null).
                        add(s("id"), null).
                        add(s("class"), null).
                        add(s("title"), null).
                        add(s("style"), mayBeOneOf("display: none")).
                        add(s("dir"), null).
                        add(s("lang"), null).
                        add(s("charset"), null).
                        add(s("coords"), null).
                        add(s("href"), null).
                        add(s("hreflang"), null).
                        add(s("name"), null).
                        add(s("rel"), RailsParamDefUtil.relRef()).
                        add(s("rev"), RailsParamDefUtil.relRef()).
                        add(s("shape"), oneOf("rect", "rectangle", "circ", "circle", "poly", "polygon")).
                        add(s("target"), oneOf("_blank", "_parent", "_self", "_top"))
        );
        // mail_to has two null-described leading arguments, then a hash in which encode is
        // javascript or hex.
        paramDef("ActionView::Helpers::UrlHelper", "mail_to",
                null,
                mayBe(null),
                hash().
                        add(s("encode"), oneOf(s("javascript"), s("hex"))).
                        add(s("replace_at"), null).
                        add(s("replace_dot"), null).
                        add(s("subject"), null).
                        add(s("body"), null).
                        add(s("cc"), null).
                        add(s("bcc"), null)
        );
        // form_for's url key is either null or url_for options, the same choice form_with makes in
        // the Rails 5.1 group.
        paramDef("ActionView::Helpers::FormHelper", "form_for",
                null,
                mayBe(null),
                hash().
                        add(s("url"), either(null, RailsParamDefUtil.urlForOptionsParamDefHash())).
                        add(s("html"), null).
                        add(s("builder"), null)
        );
        paramDef("ActionView::Helpers::PrototypeHelper", "form_remote_tag",
                hash().add(s("url"), RailsParamDefUtil.urlForOptionsParamDefHash()).add(s("html"), null)
        );
        // stylesheet_link_tag takes one of two sequences. The first is the all literal followed by
        // recursive and cache bools. The second is one or more stylesheet references followed by a
        // media option limited to ten listed values, as strings or symbols.
        paramDef("ActionView::Helpers::AssetTagHelper", "stylesheet_link_tag",
                either(
                        seq(s("all"), hash().add(s("recursive"), bool()).add(s("cache"), bool())),
                        seq(oneStringLiteralOrMoreOf(RailsParamDefUtil.stylesheetRef()), hash().add(s("media"), oneOfStringsOrSymbols("screen", "all", "aural", "braille", "embossed", "handheld", "print", "projection", "tty", "tv")))
                )
        );
        // image_tag takes an image reference, then an attribute hash. align has five fixed values,
        // and the three mouseover keys also take image references.
        paramDef("ActionView::Helpers::AssetTagHelper", "image_tag", RailsParamDefUtil.imageRef(),
                hash().
                        add(s("align"), oneOf("top", "bottom", "middle", "left", "right")).
                        add(s("border"), null).
                        add(s("alt"), null).
                        add(s("title"), null).
                        add(s("id"), null).
                        add(s("style"), null).
                        add(s("class"), null).
                        add(s("height"), null).
                        add(s("hspace"), null).
                        add(s("ismap"), null).
                        add(s("longdesc"), null).
                        add(s("usemap"), null).
                        add(s("vspace"), null).
                        add(s("width"), null).
                        add(s("size"), null).
                        add(s("mouseover"), RailsParamDefUtil.imageRef()).
                        add(s("onmouseover"), RailsParamDefUtil.imageRef()).
                        add(s("onmouseout"), RailsParamDefUtil.imageRef())
        );
        // javascript_include_tag has three forms: all followed by a recursive bool, defaults
        // alone, or an array of script references.
        paramDef("ActionView::Helpers::AssetTagHelper", "javascript_include_tag",
                either(
                        seq(s("all"), hash().add(s("recursive"), bool())),
                        seq(s("defaults")),
                        array(RailsParamDefUtil.scriptRef())
                )
        );
        // replace_html takes a null-described first argument, then a hash whose partial key uses
        // partialRef.
        paramDef("ActionView::Helpers::PrototypeHelper::JavaScriptGenerator::GeneratorMethods",
                "replace_html",
                null,
                hash().add(s("partial"), RailsParamDefUtil.partialRef())
        );
        // button_to's second argument is either null or a hash(true) naming controller and action,
        // with the action tied to controller as in the old routes. The third is a hash(true) of
        // URL and form options whose method key again uses linkToMethods.
        paramDef("ActionView::Helpers::UrlHelper", "button_to",
                null,
                either(hash(true).add(s("controller"), RailsParamDefUtil.controllerRef()).add(s("action"), RailsParamDefUtil.actionRef("controller")).add(s("remote"), bool()).add(s("disabled"), bool()).add(s("confirm"), null).add(s("method"), RailsParamDefUtil.linkToMethods())
                        , null),
                hash(true).
                        add(s("anchor"), null).
                        add(s("only_path"), null).
                        add(s("trailing_slash"), null).
                        add(s("skip_relative_url_root"), null).
                        add(s("host"), null).
                        add(s("protocol"), null).
                        add(s("user"), null).
                        add(s("password"), null).
                        add(s("escape"), null).
                        add(s("disable"), null).
                        add(s("confirm"), null).
                        add(s("method"), RailsParamDefUtil.linkToMethods())
        );

        // ActionView's url_for copies the controller url_for defined above in this method.
        defineParamsCopy("ActionView::Helpers::UrlHelper::url_for", "ActionController::Base::url_for");
        // The view-level render, render_to_string and render_with_haml accept the render hash, a
        // partial reference followed by hash(true), or update; the Rails 3 view owners copy this
        // entry.
        paramDef("ActionView::Base", list("render", "render_to_string", "render_with_haml"),
                either(
                        RailsParamDefUtil.renderParamDefHash(),
                        seq(RailsParamDefUtil.partialRef(), hash(true)),
                        oneOf(s("update"))
                )
        );

        // add_reference takes a table reference, then either a migrationRef(-1, 0) or null, then
        // referenceOptionsHash. add_belongs_to copies it, and remove_reference below repeats the
        // same three-part shape.
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "add_reference",
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), null),
                referenceOptionsHash()
        );
        defineParamsCopy("ActiveRecord::ConnectionAdapters::SchemaStatements::add_belongs_to",
                "ActiveRecord::ConnectionAdapters::SchemaStatements::add_reference");
        // add_column's option hash adds a column key to the shared column-change hash, which
        // change_column uses without that key.
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "add_column",
                // table name, column name, column type, options
                RailsParamDefUtil.tableNameRef(),
                null,
                RailsParamDefUtil.tableColumnTypeRef(),
                hash().add(s("column"), null).merge(RailsParamDefUtil.tableColumnChangeParamDefHash())
        );
        // add_index takes a column reference, an array of them, or null. It then takes either
        // indexOptionsHash or a hash of length, order, where, using and type keys.
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "add_index",
                RailsParamDefUtil.tableNameRef(),
                either(
                        RailsParamDefUtil.migrationRef(-1, 0),
                        arrayOf(RailsParamDefUtil.migrationRef(-1, 0)),
                        null
                ),
                either(
                        indexOptionsHash(),
                        hash().add("length", null).add("order", null).add("where", null).add("using", null).add("type", null)));
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "add_timestamps",
                // table name
                RailsParamDefUtil.tableNameRef());
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "change_column",
                // table name, column name, column type, options
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), null),
                RailsParamDefUtil.tableColumnTypeRef(),
                RailsParamDefUtil.tableColumnChangeParamDefHash()
        );
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "change_column_default",
                // table name, column name, value
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), null),
                null
        );
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "change_column_null",
                // table name, column name, bool, value
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), null),
                bool(),
                null
        );
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "change_table",
                // table name
                RailsParamDefUtil.tableNameRef());
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "column_exists?",
                // table name, column name, column type, options
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), null),
                either(RailsParamDefUtil.tableColumnTypeRef(), null),
                RailsParamDefUtil.tableColumnChangeParamDefHash());
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "columns",
                // table name
                RailsParamDefUtil.tableNameRef());
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "create_join_table",
                // table names
                RailsParamDefUtil.tableNameRef(),
                RailsParamDefUtil.tableNameRef());
        // create_table leaves the table name as null, unlike every other SchemaStatements entry
        // here, which starts with tableNameRef; force gets the CreateTableForceParam.INSTANCE
        // value.
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "create_table",
                // table name, options
                null,
                hash(true).add(s("if_not_exists"), bool()).add(s("primary_key"), null).add(s("temporary"), bool()).add(s("force"), CreateTableForceParam.INSTANCE).add(s("options"), null).add(s("id"), null)
        );
        // decimal is registered on TableDefinition, not SchemaStatements: a null-described name,
        // then precision and scale.
        paramDef("ActiveRecord::ConnectionAdapters::TableDefinition", "decimal",
                // name, options
                null, hash(true).add(s("precision"), null).add(s("scale"), null));
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "drop_join_table",
                // table names
                RailsParamDefUtil.tableNameRef(),
                RailsParamDefUtil.tableNameRef());
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "drop_table",
                // table name
                RailsParamDefUtil.tableNameRef(),
                hash(true));
        // index_exists? puts all its alternatives in one second argument: a column reference, an
        // arrayOf built from a column reference and null, or indexOptionsHash.
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "index_exists?",
                // table name
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), arrayOf(RailsParamDefUtil.migrationRef(-1, 0), null), indexOptionsHash()));
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "index_name_exists?",
                // table name
                RailsParamDefUtil.tableNameRef(),
                null,
                null);
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "remove_reference",
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), null),
                referenceOptionsHash()
        );
        defineParamsCopy("ActiveRecord::ConnectionAdapters::SchemaStatements::remove_belongs_to",
                "ActiveRecord::ConnectionAdapters::SchemaStatements::remove_reference");
        // remove_column accepts one or more complex arguments, each a column reference or null,
        // before the column type; remove_columns copies it.
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "remove_column",
                // table name, column name, column type
                RailsParamDefUtil.tableNameRef(),
                oneComplexArgOrMoreOf(either(RailsParamDefUtil.migrationRef(-1, 0), null)),
                RailsParamDefUtil.tableColumnTypeRef());
        defineParamsCopy("ActiveRecord::ConnectionAdapters::SchemaStatements::remove_columns",
                "ActiveRecord::ConnectionAdapters::SchemaStatements::remove_column");

        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "remove_index",
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), null),
                either(hash().add(s("column"), null).add(s("name"), null), null)
        );
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "remove_timestamps",
                // table name
                RailsParamDefUtil.tableNameRef());
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "rename_column",
                // table name, old name, new name
                RailsParamDefUtil.tableNameRef(),
                either(RailsParamDefUtil.migrationRef(-1, 0), null),
                null);
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "rename_index",
                RailsParamDefUtil.tableNameRef(),
                null,
                null);
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "rename_table",
                // table name
                RailsParamDefUtil.tableNameRef(),
                null);
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "table_alias_for",
                RailsParamDefUtil.tableNameRef()
        );
        paramDef("ActiveRecord::ConnectionAdapters::SchemaStatements", "table_exists?",
                // table name
                RailsParamDefUtil.tableNameRef());

        // ACTIVE_RECORD_CALCULATIONS plus ::ClassMethods gives
        // ActiveRecord::Calculations::ClassMethods, the owner the Rails 3 calculator copies read.
        // The five CALCULATORS_OLD names take an optional column reference and an optional options
        // hash.
        paramDef(ACTIVE_RECORD_CALCULATIONS + "::ClassMethods",
                CALCULATORS_OLD, false,
                mayBe(RailsParamDefUtil.migrationRef()),
                mayBe(RailsParamDefUtil.calculationsOptionsHash()));
        // calculate adds a leading operation name limited to the same five names, and its options
        // hash is not wrapped in mayBe.
        paramDef(ACTIVE_RECORD_CALCULATIONS + "::ClassMethods",
                "calculate", false,
                oneOf(s("average"), s("count"), s("maximum"), s("minimum"), s("sum")),
                mayBe(RailsParamDefUtil.migrationRef()),
                RailsParamDefUtil.calculationsOptionsHash());
        // pluck on ActiveRecord::Calculations itself takes attribute references, while pick in the
        // Rails 6 group uses migrationRef.
        paramDef(ACTIVE_RECORD_CALCULATIONS, "pluck", false,
                array(RailsParamDefUtil.attributeRef()));
    }

    /**
     * Options shared by add_index and index_exists?: either a hash of unique (bool) and name, or
     * null.
     */
    @NotNull
    private static ParamDefExpressionConvertable indexOptionsHash() {
        return either(hash().add(s("unique"), bool()).add(s("name"), null), null);
    }

    /**
     * Options shared by add_reference and remove_reference: a hash(true) with bool polymorphic and
     * index keys.
     */
    @NotNull
    private static Hash referenceOptionsHash() {
        return hash(true).
                add(s("polymorphic"), bool()).
                add(s("index"), bool());
    }

    // registers the same definition for both ActiveRecord::Base and ActiveRecord::Relation
    private void paramDefArel(String methodName, ParamDefExpressionConvertable... paramDef) {
        // Both calls receive the same varargs array, so the Base and Relation entries are built
        // from the same expression objects; both pass false in the third position.
        paramDef("ActiveRecord::Base", methodName, false, paramDef);
        paramDef("ActiveRecord::Relation", methodName, false, paramDef);
    }
}
