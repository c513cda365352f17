/*
 * Builds the channel settings list in two requests. The first loads the page behind the fragment's
 * navigation link and takes the first section whose widget type is PROVIDER_SELECTIONS. The second
 * fetches that section's content download URL as a list of Channel objects. The channels are split
 * by access into playable and other lists, each sorted with selected channels first and then by
 * title. Both lists are handed to the fragment together with the section. A failed request hides
 * the loading indicator and shows a refresh control.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.AccessInfo;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.fragment.SettingsChannelsFragment;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SettingsChannelsFragmentPresenter extends BaseFragmentPresenter {
	private SettingsChannelsFragment mSettingsChannelsFragment;

	public SettingsChannelsFragmentPresenter(final SettingsChannelsFragment settingsChannelsFragment) {
		this.mSettingsChannelsFragment = settingsChannelsFragment;
	}

	@Override
	public String getRelativeUri() {
		return mSettingsChannelsFragment.getNavigationLink().getUri();
	}

	@Override
	public Type getJsonType() {
		return new TypeToken<JsonResponse<Page>>() {
		}.getType();
	}

	@Override
	public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
		return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
			@Override
			public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
				// A missing activity drops the response without touching the views.
				if (mSettingsChannelsFragment != null && mSettingsChannelsFragment.getActivity() != null) {
					mSettingsChannelsFragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							Page page = (Page) jsonResponse.getEntity();
							List<Page.Section> sections = page.getSections();
							// Only the first PROVIDER_SELECTIONS section is used, and the return
							// stops the loop there. A page with no such section hides loading and
							// shows nothing more.
							if (!sections.isEmpty()) {
								for (Page.Section section : sections) {
									if (Page.WidgetType.PROVIDER_SELECTIONS.equals(section.getWidgetType())) {
										processChannelsFromSection(section);
										return;
									}
								}
							}
						}
					});


				}
			}

			@Override
			public void onInvalidResponseCode(final JsonResponse<?> response, int code, String errorLabel) {
				if (mSettingsChannelsFragment.getActivity() != null) {
					mSettingsChannelsFragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							showRefresh();
						}
					});
				}
			}
		};
	}

	@Override
	public View getMainView() {
		return mSettingsChannelsFragment.getView();
	}

	private void sortByFavoriteChannels(List<Channel> list) {
		// Empty lists are left as they are.
		if (list.size() > 0) {
			Collections.sort(list, new Comparator<Channel>() {
				@Override
				public int compare(Channel channel1, Channel channel2) {
					// The negation puts selected channels first: Boolean.compare orders false
					// before true, so a selected channel (negated to false) sorts before an
					// unselected one.
					int result = Boolean.compare(!channel1.isSelection(), !channel2.isSelection());
					if (result == 0) {
						// Ties are broken by title using a Canadian French collator at PRIMARY
						// strength, which ignores accents and case, so "Électro" and "electro"
						// compare equal.
						Collator collator = Collator.getInstance(Locale.CANADA_FRENCH);
						collator.setStrength(Collator.PRIMARY);
						result = collator.compare(channel1.getTitle(), channel2.getTitle());
					}
					return result;
				}
			});
		}
	}

	@Override
	public Context getContext() {
		return mSettingsChannelsFragment.getContext();
	}

	@Override
	public String getIllicoOkHttpRequestTag() {
		return SettingsChannelsFragment.class.getSimpleName();
	}

	public void onViewCreated() {
		// The title comes from the navigation link and is set before any network data arrives.
		mSettingsChannelsFragment.setTopBarTitleTextView(mSettingsChannelsFragment.getNavigationLink().getTitle());
	}

	private void processChannelsFromSection(final Page.Section section) {
		// No second request is made when the section has no download URL, so loading stays hidden
		// from the first response.
		if (!TextUtils.isEmpty(section.getContentDownloadURL())) {
			// Shown again because the page callback hid it before calling this method.
			showLoading();
			// The channel request uses the same request tag as the page request.
			IllicoOkHttpRequest.doGet(getContext(), section.getContentDownloadURL(), null, new IllicoOkHttpCallBack(getContext(),
					new TypeToken<JsonResponse<List<Channel>>>() {
					}.getType()) {
				@Override
				public void onValidResponseCode(final JsonResponse<?> response) {
					// The cast matches the List<Channel> type token passed to this callback.
					final List<Channel> channelList = (List<Channel>) response.getEntity();
					if (channelList != null && mSettingsChannelsFragment != null && mSettingsChannelsFragment.getActivity() != null) {
						mSettingsChannelsFragment.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Split channel list into available and unavailable list
								List<Channel> availableChannelList = new ArrayList<>();
								List<Channel> unavailableChannelList = new ArrayList<>();

								for (Channel channel : channelList) {
									// Only PLAY access counts as available; every other access
									// value goes to the unavailable list.
									if (channel.getAccessInfo().getAccess() == AccessInfo.Access.PLAY) {
										availableChannelList.add(channel);
									} else {
										unavailableChannelList.add(channel);
									}
								}
								sortByFavoriteChannels(availableChannelList);
								sortByFavoriteChannels(unavailableChannelList);
								// Loading is hidden only once both lists are sorted, just before
								// they are handed to the fragment.
								hideLoading();
								mSettingsChannelsFragment.setChannelList(availableChannelList, unavailableChannelList, section);
							}
						});

					}
				}

				@Override
				public void onInvalidResponseCode(final JsonResponse<?> response, int code, String errorLabel) {
					if (mSettingsChannelsFragment != null && mSettingsChannelsFragment.getActivity() != null) {
						mSettingsChannelsFragment.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								showRefresh();
							}
						});
					}
				}
			}, getIllicoOkHttpRequestTag());
		}
	}
}
