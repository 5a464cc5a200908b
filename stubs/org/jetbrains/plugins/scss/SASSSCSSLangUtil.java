// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.scss.SASSSCSSLangUtil.
package org.jetbrains.plugins.scss;

public class SASSSCSSLangUtil {
}
