// Stand-in for SimpleArticle (com.zendesk.sdk.model.helpcenter, Zendesk SDK 1.x, not served): a help article's id and title.
package com.zendesk.sdk.model.helpcenter;

public class SimpleArticle {
    private final Long id;
    private final String title;

    public SimpleArticle(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
