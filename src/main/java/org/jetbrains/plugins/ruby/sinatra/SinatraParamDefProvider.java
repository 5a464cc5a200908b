/*
 * Declares the parameters accepted by Sinatra DSL methods: get, set, enable and disable on
 * Sinatra::Base, plus one render method on Sinatra::Templates for each template type. Each
 * definition combines the helpers from the base provider: s names a key, hash lists keys, and
 * mayBe, either and seq build alternatives.
 */
package org.jetbrains.plugins.ruby.sinatra;

import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.SinatraViewRefParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;

public class SinatraParamDefProvider extends NewBaseParamDefProvider {

  @Override
  protected void registerParamDefs() {
    // The hash lists the option keys that get accepts after its first argument.
    paramDef("get", nil(), hash()
        .add(s("agent"), null)
        .add(s("hostname"), null)
        .add(s("provides"), null)
        .add(s("auth"), null)
        .add(s("probability"), null));

    
    // The first argument is either a hash of named settings or a hash of the boolean settings, and
    // the value argument follows.
    paramDef("set", 
             either(
               seq(
                 mayBe(
                   hash()
                     .add(s("add_charsets"), null)
                     .add(s("app_file"), null)
                     .add(s("bind"), null)
                     .add(s("github_options"), null)
                     .add(s("default_encoding"), null)
                     .add(s("environment"),  mayBe(either(s("development"), null)))
                     .add(s("hostname"), null)
                     .add(s("port"), null)
                     .add(s("prefixed_redirects"), null)
                     .add(s("protection"), null)
                     .add(s("public"), null)
                     .add(s("public_folder"), null)
                     .add(s("root"), null)
                     .add(s("server"), null)
                     .add(s("static_cache_control"), null)
                     .add(s("views"), null)
                 )
               ),
               setBooleanArgs(), 
               null),
             null);


    paramDef("enable", enableDisableArg());
    paramDef("disable", enableDisableArg());


    // The method name comes from the enum, so adding a template type adds a definition here
    // automatically. For example, COFFEE_SCRIPT registers "coffee_script".
    for (SinatraTemplateType sinatraTemplateType : SinatraTemplateType.values()) {
      paramDef(
        "Sinatra::Templates",
        sinatraTemplateType.getSinatraCall(),
        viewRef(sinatraTemplateType),
        mayBe(hash()
                .add(s("layout"), null)
                .add(s("format"), null)
                .add(s("style"), null)
                .add(s("locals"), null)
                .add(s("layout_engine"), null)
        ));
    }
  }

  /**
   * Holds the same thirteen names as enableDisableArg, so a new boolean setting has to be added to
   * both lists to be offered by set, enable and disable.
   */
  private static ParamDefExpressionConvertable setBooleanArgs() {
    return mayBe(hash()
                   .add(s("absolute_redirects"), bool())
                   .add(s("dump_errors"), bool())
                   .add(s("logging"), bool())
                   .add(s("lock"), bool())
                   .add(s("method_override"), bool())
                   .add(s("reload_templates"), bool())
                   .add(s("raise_errors"), bool())
                   .add(s("run"), bool())
                   .add(s("running"), bool())
                   .add(s("sessions"), bool())
                   .add(s("show_exceptions"), bool())
                   .add(s("static"), bool())
                   .add(s("threaded"), bool())
    );
  }

  private static ParamDefExpressionConvertable enableDisableArg() {
    return mayBeOneOf(s("absolute_redirects"),
               s("dump_errors"),
               s("logging"),
               s("lock"),
               s("method_override"),
               s("reload_templates"),
               s("raise_errors"),
               s("run"),
               s("running"),
               s("sessions"),
               s("show_exceptions"),
               s("static"),
               s("threaded"));
  }

  private static ParamDefExpressionConvertable viewRef(SinatraTemplateType type) {
    // The first render argument is a view reference tied to this template type.
    return either(new SinatraViewRefParam(type), null);
  }

  /**
   * The short form defaults the owning class to Sinatra::Base; the template definitions above call
   * the inherited three-argument form to target Sinatra::Templates.
   */
  private void paramDef(String methodName, ParamDefExpressionConvertable... paramDefExpressions) {
    paramDef("Sinatra::Base", methodName, paramDefExpressions);
  }
}
