/*
 * Shared base of the module interfaces, giving each one a destroy method.
 */
package com.tencent.tmassistantbase.module.entry;

public interface ISDKCommonInterface {
    void destroy();
}
