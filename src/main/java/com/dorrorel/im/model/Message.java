/*
 * Serializable message record with only public fields. portrait starts as an empty string rather
 * than null, and all the others start null.
 */
package com.dorrorel.im.model;

import java.io.Serializable;

public class Message implements Serializable {

    public String portrait="";

    public String TAId;

    public Friend TalkInfo;

    public String username;

    public String TPicPath;

    public String MHId;

    public String CreateTime;

    public String Comment;
}
