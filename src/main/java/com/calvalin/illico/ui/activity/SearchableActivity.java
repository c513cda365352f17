/*
 * Base class for screens with a toolbar search view; subclasses inflate their menu, call
 * setupSearchView, and implement launchSearch, setGlassPaneSearchVisibility and getToolbar. Typing
 * two or more characters requests suggestions from the server. Each new request cancels the
 * previous one by tag, and the answer becomes a MatrixCursor that is swapped into the suggestion
 * adapter on the UI thread. Choosing a suggestion or submitting text calls launchSearch, collapses
 * the search view and sends two tracker events. Expanding and collapsing the search item shows and
 * hides the subclass's glass pane.
 */
package com.calvalin.illico.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.SuggestionList;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.adapter.AutosuggestAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class permettant de cumuler l'implémentation de la searchview de l'actionbar et son comportement.
 * Collectionne les interfaces listener.
 * Appel les appel à la requête de suggestion et transforme le resultat en un curseur pour la searchview.
 */
public abstract class SearchableActivity extends NavigationBaseActivity implements MenuItemCompat.OnActionExpandListener, SearchView.OnSuggestionListener,
                                                                                   SearchView.OnQueryTextListener{

    /**
     * Prefix for request tags; getSuggestions appends the current time to it for each request.
     */
    private static final String SUGGESTION_REQUEST_TAG = "Suggestion";
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;

    /**
     * Holds the tag of the latest suggestion request, or the bare prefix before any request is
     * made.
     */
    private String mLastSuggestionRequestTag = SUGGESTION_REQUEST_TAG;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the most recent suggestion request, whose callback would otherwise touch this
        // screen's search view.
        IllicoOkHttpRequest.cancelRequestsByTag(mLastSuggestionRequestTag);
    }

    protected abstract void launchSearch(final String query);

    protected abstract void setGlassPaneSearchVisibility(final int pVisibility);

    protected abstract Toolbar getToolbar();

    @Override
    public boolean onMenuItemActionExpand(final MenuItem item) {
        setGlassPaneSearchVisibility(View.VISIBLE);
        // Returning true lets the expansion go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(final MenuItem item) {
        setGlassPaneSearchVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onSuggestionSelect(final int position) {
        // Returning false leaves suggestion focus to the search view's default handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(final int position) {
        // The adapter returns the cursor moved to the clicked row. Its TEXT_1 column may carry
        // <em> highlight tags, which are stripped before searching.
        final MatrixCursor cursor = (MatrixCursor) mSearchView.getSuggestionsAdapter().getItem(position);

        if (cursor != null) {
            String query = removeHtmlTagsFromString(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            launchSearch(query);
            collapseSearchView();
            IllicoApplication.getDefaultTracker().send("Recherche", "Click sur Auto-suggest", "oui");
            IllicoApplication.getDefaultTracker().send("Recherche", "Termes de recherche", query);
        }

        // Returning true marks the click as handled, so the search view does not also fire its own
        // intent for the suggestion.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Empty submissions are ignored, but true is still returned, so the search view never
        // sends its default search intent.
        if (!TextUtils.isEmpty(query)) {
            launchSearch(query);
            collapseSearchView();
            IllicoApplication.getDefaultTracker().send("Recherche","Click sur Auto-suggest","non");
            IllicoApplication.getDefaultTracker().send("Recherche","Termes de recherche",query);
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Old suggestions are cleared on every change. A request is made only from two characters
        // on: "a" sends nothing, "ab" sends one.
        clearSearchSuggestions();
        if (!TextUtils.isEmpty(newText) && newText.length() > 1) {
            getSuggestions(newText);
        }

        // Returning false keeps the search view's default handling of text changes.
        return false;
    }

    protected void setupSearchView(final MenuItem searchMenuItem) {
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchMenuItem = searchMenuItem;
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Limits the expanded search view to the toolbar's width at the moment the menu is set up.
        mSearchView.setMaxWidth(getToolbar().getWidth());
        mSearchView.setQueryHint(getString(R.string.search_hint));
        mSearchView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        mSearchView.setDividerDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.grey)));
        mSearchView.setOnSuggestionListener(this);
        mSearchView.setOnQueryTextListener(this);
        // Starts with an empty cursor that has the same three columns every later cursor uses.
        mSearchView.setSuggestionsAdapter(new AutosuggestAdapter(this, createSuggestionsCursor(), 0));
    }

    private void clearSearchSuggestions() {
        // Guards calls made before setupSearchView has installed the view and its adapter.
        if (mSearchView != null && mSearchView.getSuggestionsAdapter() != null) {
            mSearchView.getSuggestionsAdapter().swapCursor(createSuggestionsCursor());
        }
    }

    protected void collapseSearchView() {
        mSearchMenuItem.collapseActionView();
    }

    private void getSuggestions(final String typedText) {
        IllicoOkHttpRequest.cancelRequestsByTag(mLastSuggestionRequestTag);
        // A time-based tag makes each request unique, so the next call or onDestroy cancels only
        // the latest one.
        mLastSuggestionRequestTag = SUGGESTION_REQUEST_TAG + System.currentTimeMillis();

        final Map<String, String> parameters = new HashMap<>();
        parameters.put("keywords", typedText);

        IllicoOkHttpRequest.doGet(this, IllicoConfiguration.getInstance().getSuggestionUrl(), parameters, new IllicoOkHttpCallBack(this, new TypeToken<JsonResponse<SuggestionList>>() {
        }.getType()) {

            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                final List<String> suggestedTerms = ((SuggestionList) jsonResponse.getEntity()).getSuggestedTerms();
                final MatrixCursor cursor = createSuggestionsCursor();

                // Each row holds the index as its id and the term twice, once as display text and
                // once as intent data: for example {"0", "term", "term"}.
                for (int i = 0; i < suggestedTerms.size(); ++i) {
                    cursor.addRow(new String[] { Integer.toString(i), suggestedTerms.get(i), suggestedTerms.get(i) });
                }

                // The swap is posted to the UI thread, so the adapter is changed on the thread
                // that draws it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearchView.getSuggestionsAdapter().swapCursor(cursor);
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(final JsonResponse<?> jsonResponse, final int httpCode, final String message) {

            }
        }, mLastSuggestionRequestTag);
    }

    private MatrixCursor createSuggestionsCursor() {
        // The order of these columns must match the order of the values passed to addRow.
        final String[] columns = {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA,
        };

        return new MatrixCursor(columns);
    }

    private String removeHtmlTagsFromString(final String text) {
        // Only <em> and </em> are removed, so "<em>ab</em>c" becomes "abc"; any other tag stays.
        return text.replaceAll("<em>", "").replaceAll("</em>", "");
    }
}
