/*
 * Generic envelope for a JSON reply: a header, plus a body whose "main" key maps to the typed
 * entity and whose "tips" key holds a tip list.
 */
package com.calvalin.illico.http.json;

import com.google.gson.annotations.SerializedName;
import com.calvalin.illico.data.business.Tip;

import java.util.List;

public class JsonResponse<Entity> {
    private JsonHeader head;
    private JsonBody<Entity> body;

    /**
     * getError and getHeader never return null, because a missing head yields a fresh empty
     * object. getEntity and getTips can still return null.
     */
    public JsonError getError() {
        return head != null ? head.getError() : new JsonError();
    }

    public JsonHeader getHeader() {
        return head != null ? head : new JsonHeader();
    }

    public Entity getEntity() {
        return (body != null ? body : new JsonBody<Entity>()).getEntity();
    }

    public List<Tip> getTips() {
        return body != null ? body.getTips() : null;
    }

    public static class JsonBody<Entity> {
        @SerializedName("main")
        private Entity entity;

        private List<Tip> tips;

        public Entity getEntity() {
            return entity;
        }

        public List<Tip> getTips() {
            return tips;
        }
    }
}
