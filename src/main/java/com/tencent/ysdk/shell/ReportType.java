/*
 * A report type enum holding a single constant, Default.
 */
package com.tencent.ysdk.shell;

public enum ReportType {
    Default
}
