/*
 * Registers argument patterns for Capistrano DSL calls: set on Configuration::Variables, role and
 * server on Roles, and task on Namespaces. The patterns are built from the base provider's
 * combinators such as seq, either, mayBe, hash and s. Each variable accepted by set is a sequence
 * of its symbol name followed by a value pattern. The small static factory methods below supply
 * those pieces, and registerParamDefs assembles them.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano;

import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.CapistranoStageRefParam;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.GemRefParam;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.GroupRefParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;

public class CapistranoParamDefProvider extends NewBaseParamDefProvider {
  @Override
  protected void registerParamDefs() {
    // The first argument of set must match one of the listed variable patterns; each alternative
    // pairs a variable name with the kind of value it accepts.
    paramDef("Capistrano::Configuration::Variables", "set", new ParamDefExpressionConvertable[]{
        either(
            application(), deploy(), deployTo(), deployVia(), group(), repository(), password(), user(), scm(), useSudo(),
            branch(), scmVerbose(), copyCache(), copyCompression(), railsEnv(), repositoryCache(), copyRemoteDir(),
            rake(), scmAuthCache(), migrateEnv(), migrateTarget(), gemCommand(), keepReleases(), gateway(),
            normalizeAssetTimestamps(),  defaultShell(), shell(), gitEnableSubmodules(), gitShallowClone(), stages(),
            defaultStage(), deployEnv(), svnOptions()
        )
    });
    paramDef("Capistrano::Configuration::Roles", "role", new ParamDefExpressionConvertable[] {role()});
    paramDef("Capistrano::Configuration::Roles", "server", new ParamDefExpressionConvertable[] {server()});
    paramDef("Capistrano::Configuration::Namespaces", "task", new ParamDefExpressionConvertable[] {task()});
  }

  /**
   * Accepts the scm name followed by an optional choice among the listed source control system
   * names.
   */
  private static ParamDefExpressionConvertable scm() {
    return seq(s("scm"),
        mayBeOneOf(s("accurev"), s("bzr"), s("cvs"), s("darcs"), s("git"), s("mercurial"), s("perforce"), s("subversion"), s("none"))
    );
  }

  private static ParamDefExpressionConvertable deployVia() {
    return seq(s("deploy_via"), mayBeOneOf(s("checkout"), s("export"), s("remote_cache"), s("copy")));
  }

  private static ParamDefExpressionConvertable copyCompression() {
    return seq(s("copy_compression"), mayBeOneOf(s("gzip"), s("gz"), s("bzip2"), s("bz2"), s("zip")));
  }

  /**
   * The value may be a group reference or fall under the null alternative, so rails_env is not
   * restricted to known groups.
   */
  private static ParamDefExpressionConvertable railsEnv() {
    return seq(s("rails_env"), either(new GroupRefParam(), null));
  }

  private static ParamDefExpressionConvertable useSudo() {
    return seq(s("use_sudo"), bool());
  }

  private static ParamDefExpressionConvertable scmVerbose() {
    return seq(s("scm_verbose"), bool());
  }

  private static ParamDefExpressionConvertable copyCache() {
    return seq(s("copy_cache"), bool());
  }

  private static ParamDefExpressionConvertable repositoryCache() {
    return symbolSeq("repository_cache");
  }

  private static ParamDefExpressionConvertable copyRemoteDir() {
    return symbolSeq("copy_remote_dir");
  }

  private static ParamDefExpressionConvertable rake() {
    return symbolSeq("rake");
  }

  private static ParamDefExpressionConvertable gateway() {
    return symbolSeq("gateway");
  }

  private static ParamDefExpressionConvertable branch() {
    return symbolSeq("branch");
  }

  private static ParamDefExpressionConvertable application() { return symbolSeq("application"); }

  private static ParamDefExpressionConvertable deploy() {
    return symbolSeq("deploy");
  }

  private static ParamDefExpressionConvertable deployTo() {
    return symbolSeq("deploy_to");
  }

  private static ParamDefExpressionConvertable repository() {
    return symbolSeq("repository");
  }

  private static ParamDefExpressionConvertable password() {
    return symbolSeq("password");
  }

  private static ParamDefExpressionConvertable user() {
    return symbolSeq("user");
  }

  private static ParamDefExpressionConvertable scmAuthCache() {
    return seq(s("scm_auth_cache"), bool());
  }

  /**
   * Unlike rails_env, migrate_env's value is given only as a group reference, with no null
   * alternative.
   */
  private static ParamDefExpressionConvertable migrateEnv() {
    return seq(s("migrate_env"), new GroupRefParam());
  }

  private static ParamDefExpressionConvertable migrateTarget() {
    // The target is optionally the literal "latest".
    return seq(s("migrate_target"), mayBe(s("latest")));
  }

  private static ParamDefExpressionConvertable gemCommand() {
    return seq(s("gem_command"), new GemRefParam());
  }

  private static ParamDefExpressionConvertable keepReleases() {
    return symbolSeq("keep_releases");
  }

  private static ParamDefExpressionConvertable adminRunner() {
    return seq(s("admin_runner"), mayBeOneOf("root", null));
  }

  private static ParamDefExpressionConvertable normalizeAssetTimestamps() {
    return seq(s("normalize_asset_timestamps"), bool());
  }

  private static ParamDefExpressionConvertable defaultShell() {
    return symbolSeq("default_shell");
  }

  private static ParamDefExpressionConvertable shell() {
    return symbolSeq("shell");
  }

  private static ParamDefExpressionConvertable gitEnableSubmodules() {
    return seq(s("git_enable_submodules"), bool());
  }

  private static ParamDefExpressionConvertable gitShallowClone() {
    return seq(s("git_shallow_clone"), bool());
  }

  private static ParamDefExpressionConvertable stages() {
    return symbolSeq("stages");
  }

  private static ParamDefExpressionConvertable defaultStage() {
    return symbolSeq("default_stage");
  }

  private static ParamDefExpressionConvertable group() {
    return symbolSeq("group");
  }

  private static ParamDefExpressionConvertable deployEnv() {
    // The value is a reference to a Capistrano stage.
    return seq(s("deploy_env"), new CapistranoStageRefParam());
  }

  private static ParamDefExpressionConvertable svnOptions() {
    // Returns the three option names as alternatives without a leading symbol and value pair,
    // unlike the other set variables.
    return mayBeOneOf(s("svn_username"), s("svn_password"), s("checkout"));
  }

  /**
   * A role call takes an optional role name (app, web or db), then one or more string literals,
   * then an optional hash with a primary key.
   */
  private static ParamDefExpressionConvertable role() {
    return  seq(
        mayBeOneOf(s("app"), s("web"), s("db")),
        oneStringLiteralOrMoreOf(null),
        mayBe(hash().add(s("primary"), null))
    );
  }

  /**
   * A task pattern has a null first slot, an optional search_libs symbol and a hosts hash. A final
   * hash takes roles plus an only or except key, whose nested hash maps no_release or primary to a
   * boolean.
   */
  private static ParamDefExpressionConvertable task() {
    return seq(
        null,
        mayBe(s("search_libs")),
        hash().add(s("hosts"), null),
        hash()
            .add(s("roles"), mayBeOneOf(s("app"), s("web"), s("db")))
            .add(oneOf(s("only"), s("except")), hash().add(mayBeOneOf(s("no_release"), s("primary")), bool()))
    );
  }

  /**
   * A server call has a null first slot, then an array of role names drawn from app, web and db,
   * then an optional hash with a primary key.
   */
  private static ParamDefExpressionConvertable server() {
    return seq(
        null,
        array(oneOf(s("app"), s("web"), s("db"))),
        mayBe(hash().add(s("primary"), null))
    );
  }

  /**
   * Shared shape for set variables whose value has no listed pattern: the symbol name followed by
   * null in the value slot.
   */
  private static ParamDefExpressionConvertable symbolSeq(String name) {
    return seq(s(name), null);
  }
}
