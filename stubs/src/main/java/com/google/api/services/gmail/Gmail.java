// Stand-in for the Gmail API client's com.google.api.services.gmail.Gmail (the served client speaks only
// to Google's own host). Small working replacement: users().messages().send(user, message).execute()
// keeps the message's raw RFC 822 bytes as <id>.eml in the folder "outbox" under the app's files folder
// and answers a Message with that id. The Context comes from the credential the Builder gets, a
// GoogleAccountCredential.
package com.google.api.services.gmail;

import android.content.Context;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike the real client, which accepts any HttpRequestInitializer, sending here needs a
 * GoogleAccountCredential to reach local files.
 */
public class Gmail {

    private static final String TAG = "GMAIL_OUTBOX";
    private static final String OUTBOX_FOLDER = "outbox";

    private final JsonFactory jsonFactory;
    private final HttpRequestInitializer credential;

    private Gmail(JsonFactory jsonFactory, HttpRequestInitializer credential) {
        this.jsonFactory = jsonFactory;
        this.credential = credential;
    }

    public Users users() {
        return new Users();
    }

    public static final class Builder {

        private final JsonFactory jsonFactory;
        private final HttpRequestInitializer credential;

        /**
         * The transport is ignored in this stub, unlike the real Builder, which sends every
         * request through it.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer credential) {
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }

        /**
         * The name is dropped here; the real Builder keeps it for the requests it sends.
         */
        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Gmail build() {
            return new Gmail(jsonFactory, credential);
        }
    }

    public class Users {

        public Messages messages() {
            return new Messages();
        }

        public class Messages {

            /**
             * userId is ignored in this stub; the real call puts it in the request path.
             */
            public Send send(String userId, Message content) {
                return new Send(content);
            }

            public class Send {

                private final Message content;

                Send(Message content) {
                    this.content = content;
                }

                public Message execute() throws IOException {
                    if (!(credential instanceof GoogleAccountCredential)) {
                        throw new IOException("No GoogleAccountCredential to reach the app's files folder");
                    }
                    if (content.getRaw() == null) {
                        throw new IOException("The message has no raw content");
                    }
                    byte[] bytes = Base64.decodeBase64(content.getRaw());
                    Context context = ((GoogleAccountCredential) credential).getContext();
                    File outbox = new File(context.getFilesDir(), OUTBOX_FOLDER);
                    if (!outbox.isDirectory() && !outbox.mkdirs()) {
                        throw new IOException("Cannot create " + outbox);
                    }
                    long time = System.currentTimeMillis();
                    File file = new File(outbox, Long.toHexString(time) + ".eml");
                    while (file.exists()) {
                        file = new File(outbox, Long.toHexString(++time) + ".eml");
                    }
                    String id = Long.toHexString(time);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    Log.i(TAG, "Message " + id + " kept in " + file);
                    Message sent = new Message().setId(id);
                    sent.setFactory(jsonFactory);
                    return sent;
                }
            }
        }
    }
}
