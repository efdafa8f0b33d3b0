package com.ralvavan.utils.web.server;

import java.util.Map;

/**
 * Sends quiz results: as statement files for an LRS (endpoint and credentials), or as a map of
 * "EDUCATION_DATAMAP_..." values to make a statement of.
 */
public interface QuizzWebServerControllerListener extends WebServerControllerListener {
    void onRequestReceived(String endpoint, String userName, String password, Map<String, String> files);

    void onRequestReceived(Map<String, Object> tincanMap);
}
