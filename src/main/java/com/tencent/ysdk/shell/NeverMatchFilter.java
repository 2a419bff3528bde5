/*
 * String filter that rejects every input by always returning false.
 */
package com.tencent.ysdk.shell;

class NeverMatchFilter implements StringFilter {
    @Override
    public boolean accept(String text) {
        return false;
    }
}
