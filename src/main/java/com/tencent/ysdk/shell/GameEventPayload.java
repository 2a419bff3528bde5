package com.tencent.ysdk.shell;

/**
 * An event for the cloud-game host, sent as JSON.
 */
public interface GameEventPayload {
    String toJson();
}
