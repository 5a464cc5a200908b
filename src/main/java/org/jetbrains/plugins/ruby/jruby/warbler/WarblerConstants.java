/*
 * Names used by the Warbler packaging support: setting keys for the warble.rb config file, feature
 * names, the default project directories, the config file's location and a trace flag.
 */
package org.jetbrains.plugins.ruby.jruby.warbler;

public class WarblerConstants {
    /**
     * Project directories used when no list of directories is configured.
     */
    public static final String[] DEFAULT_DIRS = {
            "app", "config", "lib",
            "log", "vendor", "tmp"};
    public static final String PROPERTY_FEATURES = "config.features";
    public static final String PROPERTY_DIRS = "config.dirs";
    public static final String PROPERTY_INCLUDES = "config.includes";
    public static final String PROPERTY_EXCLUDES = "config.excludes";

    public static final String PROPERTY_WEB_INF_FILES = "config.webinf_files";

    public static final String PROPERTY_JAR_FILE_NAME = "config.jar_name";
    public static final String PROPERTY_WAR_FILE_NAME = "config.war_name";

    public static final String FEATURE_EXECUTABLE = "executable";
    public static final String FEATURE_PRECOMPILED = "compiled";
    public static final String FEATURE_GEMJAR = "gemjar";

    public static final String WORDS_SEPARATOR = " ";

    public static final String CONFIG_FILE_NAME = "warble.rb";
    public static final String CONFIG_PARENT_FOLDER = "config";
    /**
     * Resolves to "config/warble.rb".
     */
    public static final String CONFIG_RELATIVE_PATH = CONFIG_PARENT_FOLDER + "/" + CONFIG_FILE_NAME;
    public static final String JRUBY = "jruby";

    /**
     * Command-line flag that the constant name ties to tracing.
     */
    public static final String PARAMETER_TRACE = "-t";

    private WarblerConstants() {
        super();
    }
}
