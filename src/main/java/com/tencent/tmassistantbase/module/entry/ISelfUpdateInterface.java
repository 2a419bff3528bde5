package com.tencent.tmassistantbase.module.entry;

/**
 * The self-update module, as the facade finds it by name.
 */
public interface ISelfUpdateInterface extends ISDKCommonInterface {
}
