// Stand-in for the QQ SDK (com.tencent.tauth.Tencent), which is not served: the share sheet only
// holds one, and nothing is sent to QQ.
package com.tencent.tauth;

/**
 * Empty, without the real class's createInstance, login or share methods.
 */
public class Tencent {
}
