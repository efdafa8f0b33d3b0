package com.ralvavan.dp.reader.reflow;

import com.ralvavan.dp.reader.model.Reader;

/**
 * Drives a reflow reading mode of the reader.
 */
public interface ReflowController {
    Reader getCurrentReader();
}
