/*
 * Runs AVEDocumentXMLParser off the calling thread: parseDocumentAsync starts a named thread that
 * parses document.xml inside the document folder with no options, then posts the result through a
 * Handler to the thread that created the controller. The listener is read only when the posted
 * callback runs, so it must be set before then; success is false and the document null when the
 * parse threw a RuntimeException or returned null.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Parses the document.xml of a document folder on a thread of its own and hands the document to
 * its listener on the looper of the thread that created it.
 */
public class AVEDocumentController {

    public interface OnAVEDocumentParsedListener {
        void onAVEDocumentParsed(boolean success, AVEDocument document);
    }

    private final Context _context;
    private final String _docPath;
    /**
     * Bound at construction to the creating thread's looper, or to the main looper when that
     * thread has none, so build the controller on the thread that should receive the callback.
     */
    private final Handler _handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private OnAVEDocumentParsedListener _listener;

    public AVEDocumentController(Context context, String docPath) {
        _context = context;
        _docPath = docPath;
    }

    public void setOnDocumentParsedListener(OnAVEDocumentParsedListener listener) {
        _listener = listener;
    }

    public void parseDocumentAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVEDocument parsed = null;
                try {
                    // For a docPath of "/data/doc" this opens "/data/doc/document.xml".
                    parsed = new AVEDocumentXMLParser(_context, _docPath + "/document.xml", null).parseDocument();
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught here; any other Throwable ends the thread
                    // before the post and no callback arrives.
                    e.printStackTrace();
                }
                // A final copy is needed so the anonymous Runnable below can capture the result.
                final AVEDocument document = parsed;
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _listener.onAVEDocumentParsed(document != null, document);
                    }
                });
            }
        }, "AVEDocumentController").start();
    }
}
