/*
 * Shows a person search result as a name over a background bitmap that the caller stores on the
 * Person before building the view. SearchSectionView picks that bitmap with the static
 * getRandomImageResourceId. Tapping opens the person's search-result link. For views built with
 * the Person constructor, a tap also sends an analytics event first. The other constructors only
 * inflate, and their callers must call setValues.
 */
package com.calvalin.illico.ui.view.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SearchPersonView extends RelativeLayout {

	/**
	 * These are the nine candidate drawables, and getRandomImageResourceId draws from this array.
	 */
	public static final Integer[] PERSON_BACKGROUND_IMAGE_RESOURCE_IDS = { R.drawable.vdt_img_search_actor_01, R.drawable.vdt_img_search_actor_02,
			R.drawable.vdt_img_search_actor_03, R.drawable.vdt_img_search_actor_04, R.drawable.vdt_img_search_actor_05, R.drawable.vdt_img_search_actor_06,
			R.drawable.vdt_img_search_actor_07, R.drawable.vdt_img_search_actor_08, R.drawable.vdt_img_search_actor_09, };

	/**
	 * The set is static, so every instance's init replaces the shared set with a fresh one holding
	 * indices 0 to 8.
	 */
	private static Set<Integer> mImageIndices;

	private String mAnalyticsCategory;
	private String mAnalyticsAction;

	private ImageView mBackgroundImage;

	private TextView mName;

	public SearchPersonView(Context context, Person person) {
		super(context);
		init();
		mAnalyticsCategory = "Recherche";
		mAnalyticsAction = "Clics sur résultats";
		setValues(person);
	}

	public SearchPersonView(Context context) {
		super(context);
		init();
	}

	public SearchPersonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchPersonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Following layout will be displayed
	 * 
	 * ***********************************
	 * *                                 *
	 * *                                 *
	 * *                                 *
	 * *                                 *
	 * *               Name              *
	 * ***********************************
	 */
	private void init() {
		inflate(getContext(), R.layout.search_person_view, this);
		mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		mName = (TextView) findViewById(R.id.name);

		mImageIndices = new HashSet<Integer>();
		for (int i = 0; i < PERSON_BACKGROUND_IMAGE_RESOURCE_IDS.length; i++) {
			mImageIndices.add(i);
		}
	}

	public void setValues(final Person person) {
		mName.setText(person.getTitle());
		// The bitmap is used exactly as decoded by the caller, and this view does no scaling or
		// loading of its own.
		mBackgroundImage.setImageBitmap(person.getBackgroundImage());
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// The link is fetched at tap time, so later changes to the Person's link are the
				// ones followed.
				Link link = person.getLinkSearchResult();
				if (link != null) {
					// The event is sent only when both analytics strings are non-empty, which
					// holds only for views built with the Person constructor.
					if (!TextUtils.isEmpty(mAnalyticsCategory) && !TextUtils.isEmpty(mAnalyticsAction)) {
						IllicoApplication.getDefaultTracker().send(mAnalyticsCategory, mAnalyticsAction, person.getTitle());
					}
					NavigationManager.navigateTo(getContext(), new NavigationLink(link));
				}
				Callback.onClick_EXIT();
			}
		});
	}

	/**
	 * Picks a random background image, skipping the given one so that
	 * two neighbouring persons don't get the same image
	 */
	public static int getRandomImageResourceId(int excludedResourceId) {
		// The array is copied into an ArrayList because a list from Arrays.asList is fixed-size
		// and its iterator cannot remove. The copy also leaves the shared static array unchanged.
		List<Integer> items = new ArrayList<Integer>(Arrays.asList(PERSON_BACKGROUND_IMAGE_RESOURCE_IDS));

		Iterator<Integer> iterator = items.iterator();
		while (iterator.hasNext()) {
			// The Integer is unboxed, so the test compares resource id values, not object
			// identity.
			int next = iterator.next();
			if (next == excludedResourceId) {
				iterator.remove();
				// The loop stops at the first match, so at most one candidate is removed.
				break;
			}
		}

		// For example, if actor_03's id is excluded, eight ids remain and nextInt(8) picks an
		// index from 0 to 7. If the excluded id is not in the array, for instance 0 on the first
		// call, all nine remain.
		return items.get(new Random().nextInt(items.size()));
	}
}
