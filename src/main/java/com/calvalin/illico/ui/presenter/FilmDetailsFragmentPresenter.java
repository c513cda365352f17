package com.calvalin.illico.ui.presenter;

import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.fragment.FilmDetailsFragment;

/**
 * Film details fragment presenter.
 */
public class FilmDetailsFragmentPresenter extends DetailsFragmentPresenter {
    // region MEMBERS
    private final FilmDetailsFragment mFilmDetailsFragment;
    // endregion

    // region CONSTRUCTOR
    /**
     * Instantiates a new film details fragment presenter.
     * @param filmDetailsFragment the film details fragment
     */
    public FilmDetailsFragmentPresenter(FilmDetailsFragment filmDetailsFragment) {
        super(filmDetailsFragment);
        // Keeps the typed fragment so updateLayout can call the film-specific setter without a
        // cast.
        mFilmDetailsFragment = filmDetailsFragment;
    }
    // endregion

    // region ABSTRACT IMPLEMENTATIONS
    @Override
    protected void updateLayout(Content content) {
        // Runs on the UI thread from the base presenter's success callback.
        mFilmDetailsFragment.setContentDetailsViewData(content);
    }
    // endregion
}
