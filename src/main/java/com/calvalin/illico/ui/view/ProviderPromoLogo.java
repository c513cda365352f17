/*
 * Image view that shows a promo image downloaded on demand and, once the image is loaded, opens
 * that promo's link when tapped. fetchPromoLogoAndUpdateUI requests a JSON list of ActionImage
 * entries from the given URL and takes the first entry. On the UI thread it binds that entry's
 * image into this view and installs the click listener. An error response, an empty list or a null
 * first entry changes nothing.
 */
package com.calvalin.illico.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dynatrace.android.callback.Callback;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.data.business.content.ActionImage;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.PicassoHelper;

import java.util.List;

public class ProviderPromoLogo extends ImageView {


    public ProviderPromoLogo(Context context) {
        super(context);
    }

    public ProviderPromoLogo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderPromoLogo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Each call issues a new request tagged with this class's simple name. Callers must check
     * whether a request is needed, as the header view does with getDrawable.
     */
    public void fetchPromoLogoAndUpdateUI(String promoLogoUrl) {
        IllicoOkHttpCallBack illicoOkHttpCallBack = new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<List<ActionImage>>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {

                List<ActionImage> listActionImage = (List<ActionImage>) jsonResponse.getEntity();
                if (listActionImage != null && !listActionImage.isEmpty()) {

                    // Only the first entry is used; any further entries are ignored.
                    final Content content = listActionImage.get(0);

                    if (content != null) {
                        // The view is touched only through the hosting Activity's UI thread.
                        // Without an Activity the response is dropped.
                        Activity activity = ContextUnwrapper.getActivity(ProviderPromoLogo.this.getContext());
                        if (activity != null) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PicassoHelper.bindCustomImage(ProviderPromoLogo.this.getContext(), ProviderPromoLogo.this, content.getImage());

                                    // The listener is set only after a successful load, so before
                                    // that this class adds no tap behaviour. Each successful call
                                    // replaces the previous listener.
                                    ProviderPromoLogo.this.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Callback.onClick_ENTER(view);
                                            NavigationManager.navigateTo(ProviderPromoLogo.this.getContext(), new NavigationLink(content.getLink()));
                                            Callback.onClick_EXIT();
                                        }
                                    });
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {
            }
        };

        IllicoOkHttpRequest.doGet(getContext(), promoLogoUrl, null, illicoOkHttpCallBack, ProviderPromoLogo.class.getSimpleName());
    }
}
