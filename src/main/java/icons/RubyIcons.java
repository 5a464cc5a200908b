/*
 * Groups the Ruby plugin's icons into nested holder classes by feature area, and fills each
 * constant once through one of two private loaders that call IconManager. Most constants use the
 * one-argument loader, so their paths are looked up relative to RubyIcons. The deprecated ones
 * pass AllIcons.class instead and point at platform node icons. Each nested class is a separate
 * class to the JVM, so its constants load only when that class is first initialized, not when
 * RubyIcons itself is.
 */
package icons;

import com.intellij.icons.AllIcons;
import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.ApiStatus;

public final class RubyIcons {
    /**
     * Default loader: it looks the path up relative to RubyIcons, which is how every path
     * beginning with /icons/ in this file is found.
     */
    private static Icon load(String path) {
        return IconManager.getInstance().getIcon(path, RubyIcons.class);
    }

    /**
     * Loader for icons that live elsewhere: the given class decides where the path is looked up,
     * and in this file that class is always AllIcons, paired with a /nodes/ path.
     */
    private static Icon load(String path, Class<?> clazz) {
        return IconManager.getInstance().getIcon(path, clazz);
    }

    /**
     * FactoryBot entries: factories, sequences, traits and aliases, plus overriding and overridden
     * variants, all under /icons/factoryBot/.
     */
    public static final class FactoryBot {
        public static final Icon AliasFactory = load("/icons/factoryBot/aliasFactory.svg");
        public static final Icon AliasSequence = load("/icons/factoryBot/aliasSequence.svg");
        public static final Icon Factory = load("/icons/factoryBot/factory.svg");
        public static final Icon OverridenFactory = load("/icons/factoryBot/overridenFactory.svg");
        public static final Icon OverridingFactory = load("/icons/factoryBot/overridingFactory.svg");
        public static final Icon OverridingSequence = load("/icons/factoryBot/overridingSequence.svg");
        public static final Icon OverridingTrait = load("/icons/factoryBot/overridingTrait.svg");
        public static final Icon Sequence = load("/icons/factoryBot/sequence.svg");
        public static final Icon Trait = load("/icons/factoryBot/trait.svg");
    }

    /**
     * The field has the same name as its holder class, so outside code reaches it as
     * RubyIcons.Jruby.Jruby.
     */
    public static final class Jruby {
        public static final Icon Jruby = load("/icons/jruby/jruby.svg");
        public static final Icon Jruby_sdk_closed = load("/icons/jruby/jruby_sdk_closed.svg");
    }

    /**
     * Rails icons for folders, modules, templates, mailers and the server run configuration, with
     * the ProjectView group nested inside.
     */
    public static final class Rails {
        public static final Icon Helpers_folder_closed = load("/icons/rails/helpers_folder_closed.svg");
        public static final Icon Jrails_module_closed = load("/icons/rails/jrails_module_closed.svg");
        public static final Icon Mailer = load("/icons/rails/Mailer.svg");
        public static final Icon MigrationsClosed = load("/icons/rails/migrationsClosed.svg");
        public static final Icon Rails_module_closed = load("/icons/rails/rails_module_closed.svg");
        public static final Icon Rails_server_run_configuration = load("/icons/rails/rails_server_run_configuration.svg");
        public static final Icon Rhtml = load("/icons/rails/rhtml.svg");
        public static final Icon Rjs = load("/icons/rails/rjs.svg");
        public static final Icon Rxml = load("/icons/rails/rxml.svg");
        /**
         * Alias for the platform's config folder node icon, loaded through AllIcons rather than
         * from this plugin's resources, and marked for removal.
         */
        @Deprecated @ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
        public static final Icon Config_folder_closed = load("/nodes/configFolder.svg", AllIcons.class);
        /**
         * Same arrangement as the entry above, pointing at the platform's models node icon.
         */
        @Deprecated @ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
        public static final Icon ModelesNode = load("/nodes/models.svg", AllIcons.class);

        /**
         * Icons for Rails project-view nodes; initializing this class does not initialize Rails,
         * and the reverse also holds.
         */
        public static final class ProjectView {
            public static final Icon Action_method = load("/icons/rails/projectView/action_method.svg");
            public static final Icon AssocColumn = load("/icons/rails/projectView/assocColumn.svg");
            public static final Icon ControllerFolder = load("/icons/rails/projectView/ControllerFolder.svg");
            public static final Icon Incomplete_closed = load("/icons/rails/projectView/incomplete_closed.svg");
            public static final Icon Incomplete_minor_closed = load("/icons/rails/projectView/incomplete_minor_closed.svg");
            public static final Icon MailersFolder = load("/icons/rails/projectView/MailersFolder.svg");
            public static final Icon SystemDbField = load("/icons/rails/projectView/systemDbField.svg");
        }
    }

    /**
     * Rake run configuration, namespace and task nodes, including a variant for undocumented
     * tasks.
     */
    public static final class Rake {
        public static final Icon Rake_runConfiguration = load("/icons/rake/rake_runConfiguration.svg");
        public static final Icon RakeNamespaceOpenedNode = load("/icons/rake/rakeNamespaceOpenedNode.svg");
        public static final Icon RakeTaskDefNode = load("/icons/rake/rakeTaskDefNode.svg");
        public static final Icon RakeTaskDescrNode = load("/icons/rake/rakeTaskDescrNode.svg");
        public static final Icon Undocumented_task = load("/icons/rake/undocumented_task.svg");
    }

    /**
     * RSpec run configuration, shared group and test icons; the last three fields are deprecated
     * aliases of platform test node icons.
     */
    public static final class Rspec {
        public static final Icon Rspec_runConfigurations = load("/icons/rspec/rspec_runConfigurations.svg");
        public static final Icon Rspec_shared_group_closed = load("/icons/rspec/rspec_shared_group_closed.svg");
        public static final Icon Rspec_shared_group_ref = load("/icons/rspec/rspec_shared_group_ref.svg");
        public static final Icon Rspec_Test = load("/icons/rspec/rspec_Test.svg");
        public static final Icon Structure_list_view = load("/icons/rspec/structure_list_view.svg");
        /**
         * Looked up through AllIcons, so the image is the platform's /nodes/test.svg, not a
         * plugin-owned file; the two fields below follow the same pattern for ignored tests and
         * test groups.
         */
        @Deprecated
        public static final Icon Rspec_example = load("/nodes/test.svg", AllIcons.class);
        @Deprecated
        public static final Icon Rspec_example_disabled = load("/nodes/testIgnored.svg", AllIcons.class);
        @Deprecated
        public static final Icon Rspec_example_group_closed = load("/nodes/testGroup.svg", AllIcons.class);
    }

    /**
     * Core Ruby language icons, with configuration, debugger and node groups that each initialize
     * separately.
     */
    public static final class Ruby {
        public static final Icon Hash_key = load("/icons/ruby/hash_key.svg");
        public static final Icon Partial = load("/icons/ruby/partial.svg");
        public static final Icon Reader = load("/icons/ruby/reader.svg");
        public static final Icon Ruby = load("/icons/ruby/ruby.svg");
        public static final Icon Ruby_file = load("/icons/ruby/ruby_file.svg");
        public static final Icon Ruby_module_closed = load("/icons/ruby/ruby_module_closed.svg");
        public static final Icon Rubygems = load("/icons/ruby/rubygems.svg");
        public static final Icon Test_unit_file = load("/icons/ruby/test_unit_file.svg");
        public static final Icon Writer = load("/icons/ruby/writer.svg");

        public static final class Configuration {
            public static final Icon Ruby_script = load("/icons/ruby/configuration/ruby_script.svg");
            public static final Icon Ruby_test_unit = load("/icons/ruby/configuration/ruby_test_unit.svg");
            public static final Icon Run_rack_task = load("/icons/ruby/configuration/run_rack_task.svg");
            public static final Icon Run_spork_server = load("/icons/ruby/configuration/run_spork_server.svg");
        }

        /**
         * Debugger icons for blocks, block breakpoints, hash values and remote debugging.
         */
        public static final class Debugger {
            public static final Icon Block = load("/icons/ruby/debugger/block.svg");
            public static final Icon BlockBreakpoint = load("/icons/ruby/debugger/blockBreakpoint.svg");
            public static final Icon Db_hash = load("/icons/ruby/debugger/db_hash.svg");
            public static final Icon Ruby_remote = load("/icons/ruby/debugger/ruby_remote.svg");
        }

        public static final class Nodes {
            public static final Icon Module = load("/icons/ruby/nodes/module.svg");
            public static final Icon Not_defined = load("/icons/ruby/nodes/not_defined.svg");
            public static final Icon Symbol = load("/icons/ruby/nodes/symbol.svg");
            public static final Icon Variable = load("/icons/ruby/nodes/variable.svg");
            /**
             * Deprecated alias whose image is the platform's controller node icon, looked up
             * through AllIcons.
             */
            @Deprecated @ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
            public static final Icon Controllernode = load("/nodes/controller.svg", AllIcons.class);
        }
    }

    /**
     * Icons for rbenv and RVM entries in Run Anything.
     */
    public static final class RunAnything {
        public static final Icon RbenvRunAnything = load("/icons/runAnything/rbenvRunAnything.svg");
        public static final Icon RvmRunAnything = load("/icons/runAnything/rvmRunAnything.svg");
    }

    /**
     * Holders with a single icon each, for Warbler web-root files and for Zeus.
     */
    public static final class Warbler {
        public static final Icon WebRootFile = load("/icons/warbler/webRootFile.svg");
    }

    public static final class Zeus {
        public static final Icon Zeus = load("/icons/zeus/zeus.svg");
    }
}
