/*
 * Marker interface that declares nothing beyond what it inherits from BaseCallback.
 */
package com.tencent.ysdk.shell;

public interface Callback extends BaseCallback{}
