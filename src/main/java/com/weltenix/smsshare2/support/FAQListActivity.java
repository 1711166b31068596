/*
 * Shows a plain list of help topic titles and opens the matching help-center article when a row is
 * tapped. onCreate turns each title resource into a string for a simple ArrayAdapter. The click
 * listener uses the row position as an index into both ARTICLE_IDS and ARTICLE_TITLES, so the two
 * arrays must keep the same length and order.
 */
package com.weltenix.smsshare2.support;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltenix.smsshare2.BaseActivity;
import com.weltenix.smsshare2.R;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

/**
 * Help topics; a tap opens the topic's help article.
 */
public class FAQListActivity extends BaseActivity {

    // help articles that the error dialogs point to (ShareController)
    private static final long[] ARTICLE_IDS = {115004131054L, 115002813153L};
    private static final int[] ARTICLE_TITLES = {R.string.faq_no_space, R.string.faq_out_of_memory};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.help_topics);

        // The adapter takes strings, not resource ids, so each title is resolved here once.
        String[] titles = new String[ARTICLE_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(ARTICLE_TITLES[i]);
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position doubles as the index into both arrays, which gives the article its
                // id and the same title shown in the row.
                ViewArticleActivity.startActivity(FAQListActivity.this,
                        new SimpleArticle(ARTICLE_IDS[position], getString(ARTICLE_TITLES[position])));
            }
        });
        // The ListView is the whole content view; no layout file is inflated.
        setContentView(list);
    }
}
