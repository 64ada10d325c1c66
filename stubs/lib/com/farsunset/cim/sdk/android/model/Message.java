// Stand-in for the CIM push SDK (farsunset), which no registry serves: one pushed message.
package com.farsunset.cim.sdk.android.model;

import java.io.Serializable;

public class Message implements Serializable {
    private String title, content, action;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
