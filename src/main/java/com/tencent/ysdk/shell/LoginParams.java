/*
 * Carries no fields; the phone login passes a new instance to its strategy.
 */
package com.tencent.ysdk.shell;

public class LoginParams {
}
