/*
 * Looks up an app's published version on its Play Store details page by package name, in two ways:
 * one parses the page with Jsoup and reads the element marked as the software version, the other
 * downloads raw HTML and cuts the text after a marker. Both return null on network failure or when
 * nothing matches.
 */
package org.teltevik.wmcsermon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.teltevik.wmcsermon.util.DLog;

public class MarketVersionChecker {
    public String getMarketVersion(String packageName) {
        try {
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName).get();
            Elements divs = doc.select(".content");
            // Returns the trimmed text of the first element with class content whose itemprop is
            // softwareVersion, or null if none matches.
            for (Element div : divs) {
                if (div.attr("itemprop").equals("softwareVersion")) {
                    return div.text().trim();
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMarketVersionFast(String packageName) {
        String version = null;
        StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn == null) {
                return null;
            }

            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.setDoOutput(true);

            // A non-200 response leaves the page text empty
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Lines are joined without separators, so the marker search below runs on one
                // unbroken string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        DLog.v("MVC", sb.toString());

        String startToken = "softwareVersion\">";
        int offset = sb.indexOf(startToken);
        if(offset != -1) {
            // Takes the 100 characters after the marker and keeps what precedes the first '<': for
            // softwareVersion"> 1.2.3 </div> that is ' 1.2.3 ', trimmed to 1.2.3.
            String substring = sb.substring(offset+startToken.length(), offset+startToken.length()+100);
            int p = substring.indexOf("<");
            version = substring.substring(0, p);
            version = version.trim();
            DLog.v("MVC", version);
        }
        return version;
    }
}
