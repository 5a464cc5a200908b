// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.scss.SCSSFileType.
package org.jetbrains.plugins.scss;

public class SCSSFileType {
}
