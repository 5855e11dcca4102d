package hero.solutiontozero.calenderzero;

import org.json.JSONObject;

/**
 * The mix list that SplashActivity loads from the app's web server. Each getter reads the JSON key
 * of its own name, and a missing key gives null.
 */
public class MixList {
    private final JSONObject values;

    public MixList(JSONObject values) {
        this.values = values;
    }

    public String getAppDownloadLinkShowOrNot() {
        return values.optString("appDownloadLinkShowOrNot", null);
    }

    public String getAppDownloadLinklink() {
        return values.optString("appDownloadLinklink", null);
    }

    public String getShareImageImageUrl() {
        return values.optString("shareImageImageUrl", null);
    }

    public String getShareImageShareText() {
        return values.optString("shareImageShareText", null);
    }
}
