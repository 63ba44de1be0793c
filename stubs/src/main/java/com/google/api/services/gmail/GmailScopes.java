// Stand-in for the Gmail API client's com.google.api.services.gmail.GmailScopes.
// Plain stand-in: the one scope the app asks its GoogleAccountCredential for.
package com.google.api.services.gmail;

public class GmailScopes {

    public static final String GMAIL_SEND = "https://www.googleapis.com/auth/gmail.send";
}
