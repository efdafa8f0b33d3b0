package com.ralvavan.dp.reader.model;

import android.content.Context;

import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.library.tincan.WebServerRequestController;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.io.InputStream;

/**
 * What the reader gives the page elements: where quiz results go (the LRS and the student, read
 * from the settings file lrs.properties) and the sender of the results, both made when first asked.
 */
public class ReaderSettings {
    private static final String SETTINGS = "com/ralvavan/dp/reader/resources/lrs.properties";

    private final Context _context;
    private QuizzConnectionData _quizzConnectionData;
    private WebServerControllerListener _webServerControllerListener;

    public ReaderSettings(Context context) {
        _context = context.getApplicationContext();
    }

    public synchronized QuizzConnectionData getQuizzConnectionData() {
        if (_quizzConnectionData == null) {
            _quizzConnectionData = new QuizzConnectionData();
            try (InputStream in = ReaderSettings.class.getClassLoader().getResourceAsStream(SETTINGS)) {
                _quizzConnectionData._settings.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _quizzConnectionData;
    }

    public synchronized WebServerControllerListener getWebServerControllerListener() {
        if (_webServerControllerListener == null) {
            _webServerControllerListener = new WebServerRequestController(_context);
        }
        return _webServerControllerListener;
    }
}
