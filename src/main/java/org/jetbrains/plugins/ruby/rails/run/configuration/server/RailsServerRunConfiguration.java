/*
 * Holds the settings of a Rails server run configuration, checks them and persists them as XML
 * options. The setters normalize input: a blank server type falls back to the default server, a
 * blank browser URL or dummy app location becomes null, and a null address, environment or
 * argument string becomes empty. readExternal passes stored values through these same setters. The
 * case-insensitive server kind queries decide which command line generator the factory picks, and
 * that generator also supplies the script whose absence fails validation.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.run.configuration.RailsRunConfigurationUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.RailsServerRunCommandLineGeneratorFactory;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

/**
 * Runs the Rails server of a module: the server type, bind address, port, Rails environment,
 * extra script arguments and the page a browser opens once the server is up.
 */
public class RailsServerRunConfiguration extends AbstractRubyRunConfiguration<RailsServerRunConfiguration> {
  /**
   * Keys of the options that writeExternal writes and readExternal reads back; renaming one makes
   * stored configurations lose that value.
   */
  @NonNls private static final String SERVER_TYPE = "RAILS_SERVER_TYPE";
  @NonNls private static final String IP_ADDR = "IP_ADDR";
  @NonNls private static final String PORT = "PORT";
  @NonNls private static final String RAILS_ENV = "RAILS_ENV";
  @NonNls private static final String SCRIPT_ARGS = "SCRIPT_ARGS";
  @NonNls private static final String BROWSER_URL = "BROWSER_URL";
  @NonNls private static final String LAUNCH_JS_DEBUGGER = "LAUNCH_JS";
  @NonNls private static final String DUMMY_APP = "DUMMY_APP";

  /** Servers that run only on JRuby, started through their own gem executable. */
  @NonNls private static final String[] JRUBY_SERVERS = {ExternalRailsSettings.SERVER_TRINIDAD, ExternalRailsSettings.GLASSFISH_SERVER};
  /** Scripts that start the server, newest layout first. */
  @NonNls private static final String[] SERVER_SCRIPTS = {"bin/rails", "script/rails", "script/server"};

  /**
   * These defaults match the fallbacks passed to readOption in readExternal, so a new
   * configuration and one read from XML without these options agree.
   */
  private String myServerType = ExternalRailsSettings.DEFAULT_SERVER;
  private String myIPAddr = "0.0.0.0";
  private String myPort = "3000";
  private String myRailsEnvironmentType = "development";
  private String myScriptArgs = "";
  private String myBrowserUrl = null;
  private boolean myLaunchJavascriptDebugger = false;
  private String myDummyAppLocation = null;

  public RailsServerRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(project, factory);
  }

  @Override
  protected String getSerializationId() {
    return "RAILS_SERVER_CONFIG_SETTINGS_ID";
  }

  /**
   * The script that starts the server of the module: bin/rails, script/rails or script/server under
   * the application's home, or under the dummy application of an engine when a location is given
   * (relative to the application's home, or absolute).
   */
  @Nullable
  public static String getServerScriptPathByModule(@Nullable final Module module, @Nullable final String dummyAppLocation) {
    if (module == null) return null;
    final RailsApp app = RailsApp.fromModule(module);
    // The Rails application root is preferred. Without one, the module's first content root is
    // used, and a module with no content roots gets no script.
    VirtualFile home = app != null ? app.getRailsApplicationRoot() : null;
    if (home == null) {
      final VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
      if (roots.length == 0) return null;
      home = roots[0];
    }
    // A dummy location is first tried relative to home, e.g. "spec/dummy" resolves to
    // <home>/spec/dummy. If that fails, it is looked up as a path on home's file system. A
    // location found neither way yields null instead of falling back to home.
    if (!StringUtil.isEmptyOrSpaces(dummyAppLocation)) {
      final VirtualFile dummy = home.findFileByRelativePath(dummyAppLocation);
      home = dummy != null ? dummy : home.getFileSystem().findFileByPath(dummyAppLocation);
      if (home == null) return null;
    }
    // Scripts are tried in SERVER_SCRIPTS order and the first existing non-directory wins, so
    // bin/rails is used over script/rails when both exist.
    for (String script : SERVER_SCRIPTS) {
      final VirtualFile file = home.findFileByRelativePath(script);
      if (file != null && !file.isDirectory()) {
        return file.getPath();
      }
    }
    return null;
  }

  /** The script this configuration runs, as the generator for its server picks it. */
  @Nullable
  public String getRailsServerScriptPath(final boolean isInDebugMode) {
    // A new generator is built on each call, so the result follows the current server type.
    return RailsServerRunCommandLineGeneratorFactory.create(this).getServerScript(isInDebugMode);
  }

  /** The executable of the server's own gem, for servers started without the Rails script. */
  @Nullable
  public String getGemScriptPath() {
    return RubyGemExecutionContext.getScriptPath(getSdk(), getModule(), getServerType());
  }

  @NotNull
  public String getServerType() {
    return myServerType;
  }

  public void setServerType(@Nullable final String serverType) {
    // Null, empty or whitespace-only input resets the type to the default server, which keeps
    // getServerType non-null.
    myServerType = StringUtil.isEmptyOrSpaces(serverType) ? ExternalRailsSettings.DEFAULT_SERVER : serverType;
  }

  public boolean isDefault() {
    return ExternalRailsSettings.DEFAULT_SERVER.equalsIgnoreCase(myServerType);
  }

  public boolean isPassenger() {
    return ExternalRailsSettings.PASSENGER_SERVER.equalsIgnoreCase(myServerType);
  }

  public boolean isTorqueBox() {
    return ExternalRailsSettings.TORQUEBOX_SERVER.equalsIgnoreCase(myServerType);
  }

  public boolean isThin() {
    return ExternalRailsSettings.THIN_SERVER.equalsIgnoreCase(myServerType);
  }

  public boolean isZeusServer() {
    return ExternalRailsSettings.ZEUS_SERVER.equalsIgnoreCase(myServerType);
  }

  /**
   * True when the type equals one of the JRuby-only servers, ignoring case.
   */
  public boolean isJrubyServer() {
    for (String server : JRUBY_SERVERS) {
      if (server.equalsIgnoreCase(myServerType)) return true;
    }
    return false;
  }

  @NotNull
  public String getIPAddr() {
    return myIPAddr;
  }

  public void setIPAddr(@Nullable final String IPAddr) {
    myIPAddr = StringUtil.notNullize(IPAddr);
  }

  public String getPort() {
    return myPort;
  }

  public void setPort(final String port) {
    myPort = port;
  }

  @NotNull
  public String getRailsEnvironmentType() {
    return myRailsEnvironmentType;
  }

  public void setRailsEnvironmentType(@Nullable final String railsEnvironmentType) {
    myRailsEnvironmentType = StringUtil.notNullize(railsEnvironmentType);
  }

  public String getScriptArgs() {
    return myScriptArgs;
  }

  public void setScriptArgs(@Nullable final String scriptArgs) {
    myScriptArgs = StringUtil.notNullize(scriptArgs);
  }

  /** The page to open once the server has started, or null to open none. */
  @Nullable
  public String getBrowserUrl() {
    return myBrowserUrl;
  }

  public void setBrowserUrl(@Nullable final String browserUrl) {
    // Blank input is stored as null, which getBrowserUrl reports as no page to open.
    myBrowserUrl = StringUtil.isEmptyOrSpaces(browserUrl) ? null : browserUrl;
  }

  public boolean isLaunchJavascriptDebugger() {
    return myLaunchJavascriptDebugger;
  }

  public void setLaunchJavascriptDebugger(final boolean launchJavascriptDebugger) {
    myLaunchJavascriptDebugger = launchJavascriptDebugger;
  }

  /** Where an engine's dummy application lives, or null for a plain application. */
  @Nullable
  public String getDummyAppLocation() {
    return myDummyAppLocation;
  }

  public void setDummyAppLocation(@Nullable final String dummyAppLocation) {
    // Blank input is stored as null, so a null location means a plain application rather than an
    // engine's dummy app.
    myDummyAppLocation = StringUtil.isEmptyOrSpaces(dummyAppLocation) ? null : asSysIndependentPath(dummyAppLocation);
  }

  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    // The SDK is checked first. Then TorqueBox and the JRuby-only servers get the JRuby gem check,
    // and every other type gets the regular gem check.
    RailsRunConfigurationUtil.inspectRailsSDK(this, isExecution);
    if (isJrubyServer() || isTorqueBox()) {
      RailsRunConfigurationUtil.inspectJrubyServerGem(this, isExecution);
    }
    else {
      RailsRunConfigurationUtil.inspectNotJrubyServerGem(this, isExecution);
    }
    // A port that does not parse stays at -1 and is rejected together with out-of-range values:
    // "3000" and "0" pass, while "", "abc" and "70000" fail.
    int port = -1;
    try {
      port = Integer.parseInt(myPort);
    }
    catch (NumberFormatException ignored) {
    }
    if (port < 0 || port > 65535) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.script.port.bad.format"), isExecution);
    }
    // Uses the non-debug script; null means the generator for the selected server found no
    // launcher script.
    if (getRailsServerScriptPath(false) == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("sdk.error.no.rails.found"), isExecution);
    }
  }

  @NotNull
  @Override
  protected SettingsEditor<RailsServerRunConfiguration> createConfigurationEditor() {
    return new RailsServerRunConfigurationEditor(this);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment environment) throws ExecutionException {
    return new RailsServerRunCommandLineState(this, environment);
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    // Stored values go through the setters, so blanks are normalized the same way as editor input;
    // for example, a stored empty BROWSER_URL becomes null.
    setServerType(readOption(element, SERVER_TYPE, ExternalRailsSettings.DEFAULT_SERVER));
    setIPAddr(readOption(element, IP_ADDR, "0.0.0.0"));
    setPort(readOption(element, PORT, "3000"));
    setRailsEnvironmentType(readOption(element, RAILS_ENV, "development"));
    setScriptArgs(readOption(element, SCRIPT_ARGS, ""));
    setBrowserUrl(readOption(element, BROWSER_URL, ""));
    // Any stored text other than "true", ignoring case, reads as false.
    setLaunchJavascriptDebugger(Boolean.parseBoolean(readOption(element, LAUNCH_JS_DEBUGGER, "false")));
    setDummyAppLocation(readOption(element, DUMMY_APP, ""));
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    writeOption(element, SERVER_TYPE, myServerType);
    writeOption(element, IP_ADDR, myIPAddr);
    writeOption(element, PORT, myPort);
    writeOption(element, RAILS_ENV, myRailsEnvironmentType);
    writeOption(element, SCRIPT_ARGS, myScriptArgs);
    writeOption(element, BROWSER_URL, myBrowserUrl);
    writeOption(element, LAUNCH_JS_DEBUGGER, Boolean.toString(myLaunchJavascriptDebugger));
    writeOption(element, DUMMY_APP, myDummyAppLocation);
  }
}
