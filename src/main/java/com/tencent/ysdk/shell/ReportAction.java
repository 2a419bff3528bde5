/*
 * UI actions for statistics, sent by their names "Show" and "Click".
 */
package com.tencent.ysdk.shell;

public enum ReportAction {
    Show,
    Click
}
