package com.calvalin.illico.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a URL from a base and two kinds of parameters. criteria and id are appended raw at once
 * and may repeat. Map parameters are deduplicated by key, URL-encoded and appended in build, in
 * HashMap order.
 */
public final class IllicoUrl {

    private static final String QUESTION_MARK = "?";
    private static final String AMPERSAND_MARK = "&";

    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String CRITERIA = "criteria";
    private static final String ID = "id";

    private String url;

    public IllicoUrl(IllicoUrlBuilder builder) {
        url = builder.url;

        // the URL parameters are stored in a map to avoid duplication in the URL:
        // if the same parameter is added again, the value is updated
        if (builder.values.size() > 0) {
            // this check is useful if the base URL already uses a question mark
            if (url.contains(QUESTION_MARK)) {
                url = url.concat(AMPERSAND_MARK);
            } else {
                url = url.concat(QUESTION_MARK);
            }

            List<String> valueList = new ArrayList<>(builder.values.size());
            for (Map.Entry<String, String> entry : builder.values.entrySet()) {
                // don't forget to encode the parameters to comply with the URI specification
                if (!TextUtils.isEmpty(entry.getValue())) {
                    try {
                        valueList.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "utf-8"));
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If every value was empty, the URL ends with a bare separator. For example, base "a"
            // with one empty map value gives "a?".
            url = url.concat(TextUtils.join(AMPERSAND_MARK, valueList));
        }
    }

    public String getUrl() {
        return url;
    }

    public static class IllicoUrlBuilder {

        private String url;
        private Map<String, String> values = new HashMap<>();

        public IllicoUrlBuilder(String url) {
            this.url = url;
        }

        /**
         * For example, from(5).to(20) stores from=5 and to=20; their order in the URL follows the
         * HashMap.
         */
        public IllicoUrlBuilder from(int from) {
            addParameter(FROM, String.valueOf(from));
            return this;
        }

        public IllicoUrlBuilder to(int to) {
            addParameter(TO, String.valueOf(to));
            return this;
        }

        public IllicoUrlBuilder addCriteria(String value) {
            return appendParameter(CRITERIA, value);
        }

        public IllicoUrlBuilder addId(String id) {
            return appendParameter(ID, id);
        }

        /**
         * The value is not encoded here, so it must already be URL-safe.
         */
        private IllicoUrlBuilder appendParameter(String key, String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // this check is useful if the base URL already uses a question mark
                if (url.contains(QUESTION_MARK)) {
                    url += AMPERSAND_MARK;
                } else {
                    url += QUESTION_MARK;
                }
                url += key + "=" + value;
            }
            return this;
        }

        public IllicoUrlBuilder addParameters(Map<String, String> parameters) {
            if (parameters != null) {
                if (!parameters.isEmpty()) {
                    Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        // Entries skip addParameter's null and empty checks; a later key
                        // overwrites an earlier one.
                        values.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return this;
        }

        public IllicoUrlBuilder addParameter(String key, String value) {
            // Null and empty keys/values are ignored
            // if a parameter key does not exist already, it will be added
            // if a parameter key already exists, its value will be replaced by the new one
            if (key != null && !TextUtils.isEmpty(key) && value != null && !TextUtils.isEmpty(value)) {
                values.put(key, value);
            }
            return this;
        }

        public IllicoUrl build() {
            return new IllicoUrl(this);
        }
    }
}
