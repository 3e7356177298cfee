/*
 * Holds a time, content, attachment strings and two boolean flags; it does not extend BaseBean.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class MyQuestionCommentBean {

    public String time;
    public String content;
    public List<String> fujian;
    public boolean reply;
    public boolean showZhuiwenButton;
}
