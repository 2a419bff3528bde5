package com.tencent.tmdownloader.yybdownload;

/**
 * Names the app that a hand-off to the app store is about.
 */
public class TMAssistantCallYYBParamStruct {
    public String taskPackageName = "";
}
