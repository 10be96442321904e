/*
 * Declares a class with no members.
 */
package com.tv.live.deutsches.fernsehen.webview.android.channel.javabridge;

public class LinkJavabridge {
}
