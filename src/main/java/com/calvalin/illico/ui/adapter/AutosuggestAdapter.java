/*
 * Renders each search-suggestion cursor row as a single TextView whose text is the
 * SUGGEST_COLUMN_TEXT_1 value parsed as HTML, so any markup in that column shows as styled text.
 */
package com.calvalin.illico.ui.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvalin.illico.R;

public class AutosuggestAdapter extends CursorAdapter {

    private LayoutInflater     layoutInflater;
    
    public AutosuggestAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must supply SUGGEST_COLUMN_TEXT_1; getColumnIndex gives -1 otherwise and the
        // read that follows fails.
        final int highlightIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        String htmlText = cursor.getString(highlightIndex);     
        ((TextView)view).setText(Html.fromHtml(htmlText));      
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; bindView casts the result to TextView, so the layout's root
        // must be a TextView.
        return (TextView)layoutInflater.inflate(R.layout.autosuggest_item, null, false);
    }
}
