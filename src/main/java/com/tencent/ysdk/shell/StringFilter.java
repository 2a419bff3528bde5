/*
 * A text predicate: accept returns true for text the filter keeps.
 */
package com.tencent.ysdk.shell;

public interface StringFilter {
    boolean accept(String text);
}
