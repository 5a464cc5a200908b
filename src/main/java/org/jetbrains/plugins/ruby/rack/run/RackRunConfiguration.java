/*
 * Holds the user's settings for running a Rack application (rackup config path, server, host,
 * port, browser URL and JavaScript debugger flag), saves and loads them through
 * RackRunConfigurationExternalizer after the base class state, and hands execution to
 * RackRunCommandLineState. validateConfiguration checks in turn that rackup can be found, that a
 * config path is set, that the port is an integer from 0 to 65535 and that the host is a dotted
 * IPv4 address. Each failed check is reported through
 * RunConfigurationUtil.throwExecutionOrRuntimeException together with the isExecution flag.
 * copyParams copies these settings between any two RackRunConfigurationParams.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.StringTokenizer;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RackRunConfiguration extends AbstractRubyRunConfiguration<RackRunConfiguration>
        implements RackRunConfigurationParams {

    @NonNls public static final String DEFAULT_SERVER = "Default";

    private String myConfig = "";
    /**
     * Starts empty, which matches no RackServers display name, so a fresh configuration adds no -s
     * option.
     */
    private @NotNull String myServer = "";
    /**
     * Defaults are port "9292" and the platform-dependent host from RackUtil.LOCALHOST.
     */
    private String myPort = String.valueOf(RackUtil.PORT);
    private String myHost = RackUtil.LOCALHOST;
    /**
     * Null means no browser or debugger is launched after the server starts.
     */
    private String myBrowserUrl = null;
    private boolean myLaunchJavascriptDebugger = false;

    public RackRunConfiguration(Project project, ConfigurationFactory factory) {
        super(project, factory);
    }

    @Override
    protected String getSerializationId() {
        return "RACK_CONFIG_SETTINGS_ID";
    }

    @Override
    public boolean isLaunchJavascriptDebugger() {
        return myLaunchJavascriptDebugger;
    }

    @Override
    public void setLaunchJavascriptDebugger(boolean launchJavascriptDebugger) {
        myLaunchJavascriptDebugger = launchJavascriptDebugger;
    }

    @Override
    public String getRackupConfig() {
        return myConfig;
    }
    
    @Override
    public void setConfig(String location) {
        myConfig = asSysIndependentPath(location);
    }

    /**
     * Copies only the six Rack settings; module, SDK and environment variables are not copied by
     * this method.
     */
    public static void copyParams(RackRunConfigurationParams fromParams, RackRunConfigurationParams toParams) {
        toParams.setConfig(fromParams.getRackupConfig());
        toParams.setHost(fromParams.getHost());
        toParams.setPort(fromParams.getPort());
        toParams.setServer(fromParams.getServer());
        toParams.setBrowserUrl(fromParams.getBrowserUrl());
        toParams.setLaunchJavascriptDebugger(fromParams.isLaunchJavascriptDebugger());
    }

    @Override
    public String getPort() {
        return myPort;
    }

    @Override
    public void setPort(String port) {
        myPort = port;
    }

    @Override
    @NotNull
    public String getHost() {
        return myHost;
    }

    @Override
    @NotNull
    public String getServer() {
        return myServer;
    }

    @Override
    public void setServer(@NotNull String server) {
        myServer = server;
    }

    @Override
    public void setHost(String ip) {
        // A null host is stored as "", so getHost never returns null; an empty host adds no -o
        // option but fails inspectIPAddr.
        myHost = StringUtil.notNullize(ip);
    }

    @Override
    @NotNull
    protected SettingsEditor<RackRunConfiguration> createConfigurationEditor() {
        return new RackRunConfigurationEditor(getProject(), this);
    }

    @Override
    public void readExternal(@NotNull Element element) throws InvalidDataException {
        // Base class state is read before the Rack fields, and writeExternal keeps the same order.
        super.readExternal(element);
        RackRunConfigurationExternalizer.getInstance().readExternal(this, element);
    }

    @Override
    public void writeExternal(@NotNull Element element) throws WriteExternalException {
        super.writeExternal(element);
        RackRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    }

    @Override
    protected RunProfileState createCommandLineState(@NotNull ExecutionEnvironment env) throws ExecutionException {
        return new RackRunCommandLineState(this, env);
    }

    /**
     * Finds config.ru next to the module root through RackUtil, independently of the rackupConfig
     * setting; null when there is no module or no such file.
     */
    @Nullable
    public String getRackScriptPath() {
        final Module module = getModule();
        if (module != null) {
            final VirtualFile config = RackUtil.findRackConfig(module);
            if(config != null) {
                return config.getPath();
            }
        }
        return null;
    }

    @Override
    protected void validateConfiguration(boolean isExecution) throws Exception {
        inspectRackGem(isExecution);
        inspectConfigRu(isExecution);
        inspectPort(isExecution);
        inspectIPAddr(isExecution);
    }

    /**
     * Rackup counts as found only when the module and SDK are both set and the module has the rack
     * gem.
     */
    private void inspectRackGem(boolean isExecution) throws Exception {
        final Module module = getModule();
        final Sdk sdk = getSdk();
        String executable = null;

        if(module != null && sdk != null) {
            executable = RackUtil.findRackupExecutablePath(module, sdk);
        }

        if(executable == null) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(
                    RBundle.message("run.configuration.rack.rackup.error"), isExecution);
        }
    }

    @Override
    @NotNull
    public String getWorkingDirectory() {
        Module module = getModule();
        // Empty string when there is no module or the project has no base path.
        return StringUtil.notNullize(module != null ? module.getProject().getBasePath() : null);
    }

    protected void inspectConfigRu(boolean isExecution) throws Exception {
        final String config = getRackupConfig();
        // Only emptiness is checked; whether the file exists is not.
        if(config.isEmpty()) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(
                    RBundle.message("run.configuration.rack.config.error"), isExecution);
        }
    }

    private void inspectIPAddr(boolean isExecution) throws Exception {
        final @NonNls String msg = "run.configuration.script.ip.bad.format";
        final String ip_str = getHost();
        StringTokenizer st = new StringTokenizer(ip_str, ".", true);
        if (st.countTokens() != 7) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(
                RBundle.message(msg),
                isExecution
            );
        }

        checkNumberFormat(isExecution, st.nextToken(), true, msg);
        checkPoint(isExecution, st.nextToken());
        checkNumberFormat(isExecution, st.nextToken(), true, msg);
        checkPoint(isExecution, st.nextToken());
        checkNumberFormat(isExecution, st.nextToken(), true, msg);
        checkPoint(isExecution, st.nextToken());
        checkNumberFormat(isExecution, st.nextToken(), true, msg);
    }

    private void inspectPort(boolean isExecution) throws Exception {
        final String port_str = getPort();
        checkNumberFormat(isExecution, port_str, false, "run.configuration.script.port.bad.format");
    }

    /**
     * isByte picks the upper bound: 255 for an address octet, 65535 for a port; "-1" parses but
     * fails the range check, and "70000" fails as a port.
     */
    private static void checkNumberFormat(boolean isExecution, String port_str, boolean isByte, @NonNls String msg) throws Exception {
        Integer port = null;
        try {
            port = Integer.valueOf(port_str);
        } catch (NumberFormatException e) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message(msg), isExecution);
        }

        assert (port != null);
        if (port < 0 || port > (isByte ? 255 : 65535)) {
            RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message(msg), isExecution);
        }
    }

    private static void checkPoint(boolean isExecution, String port_str) throws Exception {
        // A token passes only if it is exactly one dot.
        if(port_str.equals(".")) { return; }
        RunConfigurationUtil.throwExecutionOrRuntimeException(
            RBundle.message("run.configuration.script.ip.bad.format"),
            isExecution
        );
    }

    @Override
    public String getBrowserUrl() {
        return myBrowserUrl;
    }

    @Override
    public void setBrowserUrl(String browserUrl) {
        myBrowserUrl = browserUrl;
    }

    @Nullable
    public String getGemScriptPath() {
        // Looks up the gem script named by the server value, e.g. "Torquebox"; the TorqueBox
        // branch of the command line uses this path.
        return RubyGemExecutionContext.getScriptPath(getSdk(), getModule(), getServer());
    }
}
