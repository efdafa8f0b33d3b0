package com.ralvavan.dp.reader.model.layoutelements.quizz;

import java.util.Properties;

/**
 * The LRS quiz results are sent to (endpoint, credentials) and the student they are sent for;
 * a missing setting reads null.
 */
public class QuizzConnectionData {
    public final Properties _settings = new Properties();

    public String getEndPoint() {
        return _settings.getProperty("endpoint");
    }

    public String getUserName() {
        return _settings.getProperty("username");
    }

    public String getPassword() {
        return _settings.getProperty("password");
    }

    public String getActorName() {
        return _settings.getProperty("actorName");
    }

    public String getActorMail() {
        return _settings.getProperty("actorMail");
    }

    public String getAccountHomePage() {
        return _settings.getProperty("accountHomePage");
    }

    public String getAccountName() {
        return _settings.getProperty("accountName");
    }
}
