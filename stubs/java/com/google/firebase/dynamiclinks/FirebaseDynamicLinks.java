/*
 * Stand-in for Firebase Dynamic Links, which no registry here serves and whose service has closed.
 * It builds short links on this machine, with only the members that the app calls: the short link
 * is the given domain and a code computed from the long link, so the same long link always gives
 * the same short link. A long link with no non-empty "link" parameter gives a failed task.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Builder createDynamicLink() {
        return new Builder();
    }

    public static class Builder {
        private Uri longLink;
        private String domainUriPrefix;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            String link = longLink.getQueryParameter("link");
            if (link == null || link.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("The long link has no \"link\" parameter: " + longLink));
            }
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.toString().getBytes(StandardCharsets.UTF_8));
                String code = Base64.encodeToString(Arrays.copyOf(digest, 12), Base64.URL_SAFE | Base64.NO_WRAP);
                return Tasks.forResult(new ShortDynamicLink(Uri.parse("https://" + domainUriPrefix + "/" + code)));
            } catch (NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
        }
    }
}
