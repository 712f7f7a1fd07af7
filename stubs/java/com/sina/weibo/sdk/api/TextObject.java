// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client or login here; it signs
// nobody in. Only the members this project calls.
package com.sina.weibo.sdk.api;

/** Stand-in: the text of a Weibo post. */
public class TextObject {
    public String text;
}
