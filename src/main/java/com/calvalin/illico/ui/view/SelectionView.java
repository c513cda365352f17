/*
 * Clickable control for a Selection that shows either the selection's image or a progress spinner.
 * Taps are forwarded to a SelectionViewPresenter together with the current spinner visibility.
 * Callers set the Selection, then call refreshProgressBarDisplay and updateViewState to bring the
 * UI in line with it. The image is also refreshed whenever the view becomes visible. A null
 * Selection makes both refreshes do nothing, and large format is read from an XML attribute once,
 * at construction.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Selection;
import com.calvalin.illico.ui.presenter.SelectionViewPresenter;

public class SelectionView extends FrameLayout {

    private Context mContext;
    /**
     * Null until setSelection is called, and null again after blankSelection.
     */
    protected Selection mSelection;
    protected View mMainSelectionView;
    protected ImageView mSelectionImageView;
    private ProgressBar mSelectionProgressBar;
    private SelectionViewPresenter mSelectionViewPresenter;

    public SelectionView(Context context) {
        super(context);
        init(null);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Inflate, bind, then attach the listener, because the listener goes on a child found in
     * initViews. The presenter is built last, from the attributes.
     */
    private void init(AttributeSet attrs) {
        inflateView();
        initViews();
        setOnClickListener();

        boolean isLargeFormat = isLargeFormat(attrs);
        mSelectionViewPresenter = new SelectionViewPresenter(this, isLargeFormat);
    }

    /**
     * Protected so a subclass can inflate a different layout, which must still contain the ids
     * looked up in initViews.
     */
    protected void inflateView() {
        inflate(getContext(), R.layout.selection_view, this);
    }

    private boolean isLargeFormat(AttributeSet attrs) {

        boolean isLargeFormat = false;

        if (attrs != null) {
            // Reads the first attribute of the SelectionView styleable. Views built from code,
            // which pass null attrs, and XML without the attribute both get false. recycle returns
            // the array so it can be reused.
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SelectionView);
            isLargeFormat = attributes.getBoolean(0, isLargeFormat);
            attributes.recycle();
        }
        return isLargeFormat;
    }

    protected void initViews() {
        mMainSelectionView = findViewById(R.id.main_selection_view);
        mSelectionImageView = (ImageView) findViewById(R.id.selection_image);
        mSelectionProgressBar = (ProgressBar) findViewById(R.id.selection_progress);
    }

    private void setOnClickListener() {
        mMainSelectionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                // Passes the spinner's visibility so the presenter can take the loading state into
                // account for this tap.
                mSelectionViewPresenter.onClick(mSelection, mSelectionProgressBar.getVisibility());
                Callback.onClick_EXIT();
            }
        });
    }

    public void updateViewState() {
        updateImage();
    }

    private void updateImage() {
        if (mSelection != null) {
            mSelectionImageView.setImageResource(mSelectionViewPresenter.getImageResource(mSelection));
        }
    }

    public void refreshProgressBarDisplay() {
        if (mSelection == null) {
            return;
        }
        // A loading selection hides the image and shows the spinner; otherwise the reverse.
        if (mSelection.isLoading()) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    private void showProgress() {
        mSelectionImageView.setVisibility(GONE);
        mSelectionProgressBar.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        mSelectionImageView.setVisibility(VISIBLE);
        mSelectionProgressBar.setVisibility(GONE);
    }

    public Selection getSelection() {
        return mSelection;
    }

    /**
     * The presenter recomputes visibility after every change of selection, including
     * blankSelection below.
     */
    public void setSelection(Selection selection) {
        mSelection = selection;
        mSelectionViewPresenter.setViewVisibility();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Fires when this view or an ancestor becomes visible, so the image reflects any selection
        // set while the view was hidden.
        if (visibility == View.VISIBLE) {
            updateViewState();
        }
    }

    public void blankSelection() {
        mSelection = null;
        mSelectionViewPresenter.setViewVisibility();
    }

    public View getMainSelectionView() {
        return mMainSelectionView;
    }
}
