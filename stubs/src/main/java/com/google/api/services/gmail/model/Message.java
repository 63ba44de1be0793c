// Stand-in for the Gmail API client's com.google.api.services.gmail.model.Message.
// Small working replacement: a JSON object with the id and raw (base64url RFC 822) fields, built on
// the served google-http-client's GenericJson.
package com.google.api.services.gmail.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Message extends GenericJson {

    @Key
    private String id;

    @Key
    private String raw;

    public String getId() {
        return id;
    }

    public Message setId(String id) {
        this.id = id;
        return this;
    }

    public String getRaw() {
        return raw;
    }

    public Message setRaw(String raw) {
        this.raw = raw;
        return this;
    }
}
