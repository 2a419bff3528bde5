/*
 * Scenes for UI statistics; StatReporter sends "FloatWindow" as scene.
 */
package com.tencent.ysdk.shell;

public enum ReportScene {
    FloatWindow
}
