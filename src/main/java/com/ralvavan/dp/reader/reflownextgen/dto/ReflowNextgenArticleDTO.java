package com.ralvavan.dp.reader.reflownextgen.dto;

import com.ralvavan.dp.reader.reflownextgen.listener.ReflowNextgenArticleListener;

/**
 * An article of the reflow list: its number in the reflow, its name, who is told of a tap on it.
 */
public class ReflowNextgenArticleDTO {
    private String _articleNumber;
    private String _name;
    private ReflowNextgenArticleListener _listener;

    public String getArticleNumber() {
        return _articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        _articleNumber = articleNumber;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public ReflowNextgenArticleListener getListener() {
        return _listener;
    }

    public void setListener(ReflowNextgenArticleListener listener) {
        _listener = listener;
    }
}
