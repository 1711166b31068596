// Stand-in for ViewArticleActivity (com.zendesk.sdk.support, Zendesk SDK 1.x, not served): the help centre
// is not reachable, so this screen only shows the article's title, or its id when there is no title.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.model.helpcenter.SimpleArticle;

public class ViewArticleActivity extends Activity {
    private static final String EXTRA_ID = "article_id";
    private static final String EXTRA_TITLE = "article_title";

    public static void startActivity(Context context, SimpleArticle article) {
        Intent intent = new Intent(context, ViewArticleActivity.class);
        intent.putExtra(EXTRA_ID, article.getId());
        intent.putExtra(EXTRA_TITLE, article.getTitle());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView text = new TextView(this);
        text.setText(title != null ? title : "Article " + getIntent().getLongExtra(EXTRA_ID, -1));
        setContentView(text);
    }
}
