/*
 * Holds a navigation target (title, URI, template, analytics page name and login flag) that is
 * passed between screens as a Parcelable. A null template given to the constructor becomes
 * NO_TEMPLATE_FOUND. In a parcel the template is written as a Serializable, followed by a
 * four-element string array that the Parcel constructor reads back in the same order.
 */
package com.calvalin.illico.ui.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.ui.navigation.TemplateFactory.Template;

public class NavigationLink implements Parcelable {

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public NavigationLink createFromParcel(Parcel in) {
            return new NavigationLink(in);
        }

        public NavigationLink[] newArray(int size) {
            return new NavigationLink[size];
        }
    };
    private final String title;
    private final String uri;
    private final Template template;
    private final String analyticsPageView;
    private final Boolean requiresLogin;


    public NavigationLink(Link link) {
        this(link.getTemplate(), link.getTitle(), link.getUri(), link.isRequiresLogin(), link.getAnalyticPageValue());
    }

    /**
     * The analytics page name defaults to an empty string.
     */
    public NavigationLink(Template template, String title, String url, Boolean requiresLogin) {
        this(template, title, url, requiresLogin, "");
    }

    public NavigationLink(Template template, String title, String url, Boolean requiresLogin, String analyticsPageView) {
        if(template == null) {
            this.template = Template.NO_TEMPLATE_FOUND;
        } else {
            this.template = template;
        }
        this.title = title;
        this.uri = url;
        this.analyticsPageView = analyticsPageView;
        this.requiresLogin = requiresLogin;
    }

    /**
     * The reads must match the order used in writeToParcel. requiresLogin comes back through
     * Boolean.parseBoolean, so "true" in any case gives true and any other text gives false. The
     * template is taken exactly as it was written.
     */
    public NavigationLink(Parcel in) {
        this.template = (Template) in.readSerializable();
        String[] data = new String[4];

        in.readStringArray(data);
        this.title = data[0];
        this.uri = data[1];
        this.analyticsPageView = data[2];
        this.requiresLogin = Boolean.parseBoolean(data[3]);
    }

    public Boolean getRequiresLogin() {
        return requiresLogin;
    }

    public Template getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getAnalyticsPageView() {
        return analyticsPageView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.template);
        // requiresLogin is turned into text here, so a link must have a non-null flag before it is
        // parceled.
        dest.writeStringArray(new String[]{this.title, this.uri, this.analyticsPageView, this.requiresLogin.toString()});
    }
}
