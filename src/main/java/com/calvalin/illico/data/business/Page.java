/*
 * Describes a page through its id, template, optional provider, background URL, and lists of
 * sections and controls, each of which is a Section. The nested Section class carries per-section
 * data such as widget type, download URL, counts, labels and subsections, and SectionMenu and
 * SectionListTheme add typed content. Page-level helpers scan the sections to total their download
 * counts, detect bucket-like sections and find a promo logo URL. WidgetType.toWidgetType turns a
 * string into a widget type.
 */
package com.calvalin.illico.data.business;

import android.text.TextUtils;

import com.calvalin.illico.data.business.content.Theme;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.data.business.content.provider.Network;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.data.business.content.provider.SponsorShip;
import com.calvalin.illico.ui.navigation.TemplateFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Page
{
    private Long           id;
    private List<Section>  sections;
    /**
     * Controls use the same Section type as sections.
     */
    private List<Section>  controls;
    private TemplateFactory.Template   template;
    private Provider provider;
    private String   backgroundURL;

    public String getBackgroundURL()
    {
        if (backgroundURL == null)
        {
            return "";
        }
        return backgroundURL;
    }

    public Long getId()
    {
        return id;
    }


    public List<Section> getSections()
    {
        if (sections == null)
        {
            return new ArrayList<>();
        }
        return Collections.unmodifiableList(sections);
    }

    public List<Section> getControls()
    {
        if (controls == null)
        {
            return new ArrayList<>();
        }
        return Collections.unmodifiableList(controls);
    }

    public Provider getProvider()
    {
        return provider;
    }

    /**
     * instanceof is false for null, so this accepts only a Network, Channel or SponsorShip
     * instance.
     */
    public boolean hasValidProvider()
    {
        return provider != null && (provider instanceof Network || provider instanceof Channel || provider instanceof SponsorShip);
    }

    public TemplateFactory.Template getTemplate()
    {
        return template;
    }

    /**
     * Sums contentDownloadCount over all sections, counting null as 0; for example, counts of 3,
     * null and 5 give 8. Null or empty sections give 0.
     */
    public Integer getTotalSectionCount()
    {
        Integer result = 0;
        if (sections == null || sections.isEmpty())
        {
            return result;
        }
        for (Section section : sections)
        {
            result += section.getContentDownloadCount() == null ? 0 : section.getContentDownloadCount();
        }
        return result;
    }

    public boolean hasAtLeastOneBucketSection()
    {
        if (sections != null)
        {
            for (Section section : sections)
            {
                // && binds tighter than ||, so this matches any BUCKET section, or a BASIC section
                // whose useContentForPlayerDisplay is false.
                if (WidgetType.BUCKET.equals(section.getWidgetType()) || WidgetType.BASIC.equals(section.getWidgetType()) && !section.isUseContentForPlayerDisplay())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the contentDownloadURL of the first CARROUSEL_PROMO section, which is "" when that
     * URL is null. Returns "" when no such section exists.
     */
    public String getPromoLogoUrl()
    {
        List<Section> sections = getSections();
        if (sections != null)
        {
            for (Section section : sections)
            {
                if (Page.WidgetType.CARROUSEL_PROMO.equals(section.getWidgetType()))
                {
                    return section.getContentDownloadURL();
                }
            }
        }
        return "";
    }

    /**
     * The Section subclasses are non-static inner classes, so every instance is bound to an
     * enclosing Page.
     */
    public class SectionMenu extends Section
    {
        private Menu       sectionContent;

        public Menu getSectionContent()
        {
            return sectionContent;
        }
    }

    public class SectionListTheme extends Section
    {
        private List<Theme>  sectionContent;

        /**
         * Starts with an empty list so getSectionContent has a list to wrap even when no themes
         * are set.
         */
        public SectionListTheme()
        {
            sectionContent = new ArrayList<>();

        }
        public List<Theme> getSectionContent()
        {
            if (sectionContent == null)
            {
              return new ArrayList<>();
            }
            return Collections.unmodifiableList(sectionContent);
        }
    }

    /**
     * Holds one section's data. List getters return read-only views or new empty lists, and string
     * getters fall back to "", while link, the labels and the Integer counts may be null.
     */
    public class Section
    {
        private String  id;
        private String  contentDownloadURL;
        private Integer numberOfContents;
        private Integer contentDownloadCount;
        private WidgetType widgetType;
        private String  title;
        private SectionType      sectionType;
        private Link    link;
        private boolean useContentForPlayerDisplay;
        /**
         * Subsections are Sections themselves, so sections can nest to any depth.
         */
        private List<Section> subSections;
        private String image;
        private Label titleLabel;
        private Label subtitleLabel;
        private List<Label> extraLabels;
        private boolean selection ;

        public String getId()
        {
            return id;
        }

        /**
         * May be null; getTotalSectionCount treats null as 0.
         */
        public Integer getContentDownloadCount()
        {
            return contentDownloadCount;
        }

        public String getContentDownloadURL()
        {
            if(contentDownloadURL == null)
            {
                return "";
            }
            return contentDownloadURL;

        }

        public Link getLink()
        {
            return link;
        }

        public Integer getNumberOfContents()
        {
            return numberOfContents;
        }

        public WidgetType getWidgetType()
        {
            return widgetType;
        }

        /**
         * Prefers the title label's text when it is non-empty, and otherwise returns the plain
         * title or "". Label.getText never returns null, so only the label itself needs a null
         * check.
         */
        public String getTitle()
        {
            if(getTitleLabel() != null && !TextUtils.isEmpty(getTitleLabel().getText()))
            {
                return getTitleLabel().getText();
            }
            if(title== null)
            {
                return "";
            }
            return title;
        }

        public SectionType getSectionType()
        {
            return sectionType;
        }

        public boolean isUseContentForPlayerDisplay()
        {
            return useContentForPlayerDisplay;
        }


        public List<Section> getSubSections()
        {
            if (subSections == null)
            {
                return new ArrayList<>();
            }
            return Collections.unmodifiableList(subSections);
        }

        public String getImage()
        {
            if (image == null)
            {
                return "";
            }
            return image;
        }

        public Label getTitleLabel()
        {
            return titleLabel;
        }

        public Label getSubtitleLabel()
        {
            return subtitleLabel;
        }

        public List<Label> getExtraLabels()
        {
            if(extraLabels == null )
            {
              return new ArrayList<>();
            }
            return Collections.unmodifiableList(extraLabels);
        }

        /**
         * Defaults to false when never set.
         */
        public boolean getSelection()
        {

            return selection;
        }
    }

    /**
     * Lists the widget kinds a Section can declare; the page helpers test for BUCKET, BASIC and
     * CARROUSEL_PROMO.
     */
    public enum WidgetType
    {
        MENU_TAB, CARROUSEL, BUCKET, RESULT_DETAIL, MENU_SORT_UP, MENU_FILTER_TOP, MENU_FILTER_BOTTOM, PLAYER, PROGRAM_PREVIEW, BASIC, PROVIDER_SUMMARY_LIST,
        RECORDING_LIST, CONTENT_SELECTIONS, CONTAINER, RESUME_LIST, MSG_WELCOME_USER, WEBVIEW_CONTENT, CARROUSEL_PROMO, THEME_SUGGESTIONS, PROVIDER_SELECTIONS,
        PROVIDER_SELECTIONS_HOR, PROVIDER_PREVIEWS, CONTENT_SELECTIONS_HOR, MENU, NONE, BASIC_SEARCH, SLIDER_WITH_BUTTON,WATCH_INFO,WATCH_NEXT_INFO,WATCH_SIMILAR_CONTENT,INFO;

        /**
         * Matching is exact and case-sensitive: "BUCKET" gives BUCKET, while "bucket" gives NONE.
         */
        public static  WidgetType toWidgetType(String value)
        {
            try
            {
               return  valueOf(value);
            }catch (IllegalArgumentException pE)
            {
                // Unknown widget types fall back to NONE
            }
            return NONE;
        }

    }
    
    public enum SectionType
    {
        CONTROL, STANDARD, DATA, AUTO, FIXED, CUSTOM
    }
}
