/*
 * Plain stand-in for the QQ open SDK (com.tencent.connect.auth.QQToken): the sign-in token the QQ
 * calls carry; the stand-in's calls read nothing from it, so it holds nothing.
 */
package com.tencent.connect.auth;

public class QQToken {
}
