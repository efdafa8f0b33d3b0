package com.ralvavan.dp.reader.services.rendering;

/**
 * Told when a page has been rendered to a file (its path, null when the renderer went away) or
 * could not be.
 */
public interface RendererListener {
    void onRendered(String path);

    void onException(Exception e);
}
