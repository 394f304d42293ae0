/*
 * Callback for a clicked text span, given the span's position.
 */
package com.dorrorel.im.friend.spannable;

public interface ISpanClick {
    void onClick(int position);
}
