/*
 * Picks the language of the user interface. loadConfigurationFromFile parses the approved
 * languages and the default, then calls applyApprovedLanguage. That method compares the system
 * language to the list and, when the app's resources use another language, switches both the
 * default Locale and the resource configuration. The list and default are kept in fields, so
 * applyApprovedLanguage can run again on its own.
 */
package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Languages the application is approved in, read from a settings file on the class path:
 * &lt;languages default="en"&gt;&lt;language&gt;en&lt;/language&gt;...&lt;/languages&gt;. A device
 * language that is not approved is replaced by the default one.
 */
public class LanguagesManager {

    private Context _context;
    private List<String> _approvedLanguages = new ArrayList<>();
    /**
     * Read from the default attribute; only the list is cleared on reload, so a file without that
     * attribute keeps the previous default.
     */
    private String _defaultLanguage;

    public LanguagesManager(Context context) {
        _context = context;
    }

    /**
     * A missing or unreadable file leaves no approved language, so the device language is kept.
     */
    public void loadConfigurationFromFile(String path) {
        _approvedLanguages.clear();
        InputStream in = LanguagesManager.class.getClassLoader().getResourceAsStream(path);
        if (in != null) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "languages".equals(parser.getName())) {
                        _defaultLanguage = parser.getAttributeValue(null, "default");
                    } else if (event == XmlPullParser.START_TAG && "language".equals(parser.getName())) {
                        // nextText reads the element's text; trimming lets a value padded with
                        // spaces or newlines around "fr" match the device code "fr".
                        _approvedLanguages.add(parser.nextText().trim());
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even after a failure, when the emptied list makes the device language win.
        applyApprovedLanguage();
    }

    public void applyApprovedLanguage() {
        // Reads the system configuration, not the app's, so a language set earlier by this code
        // does not hide the device setting.
        String deviceLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        // Example: with approved [en, fr] and default "en", device "de" gives "en" and device "fr"
        // gives "fr"; without a default attribute, "de" gives the first approved language, "en".
        String language = _approvedLanguages.isEmpty() || _approvedLanguages.contains(deviceLanguage) ? deviceLanguage
                : (_defaultLanguage != null ? _defaultLanguage : _approvedLanguages.get(0));
        Resources resources = _context.getResources();
        // Updates only when the language differs, so a repeated call with no change leaves the
        // configuration alone.
        if (!language.equals(resources.getConfiguration().locale.getLanguage())) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
