/*
 * Process-wide singleton that owns the reflow WebView, a local SimpleWebServer that serves reflow
 * folders, and the JavaScript bridge between them. getInstance(Context) must run first; it builds
 * the WebView and exposes a JsReflowInterface to the page. Reflow paths are then registered with
 * addReflowPath(s), and after that initReflowNextgenService starts the server on a background
 * thread and loads index.html once it is up. Page requests to the native goToPdf URI reach
 * onNativeRequest and are posted on the UI thread to OnNativeRequestListeners. Article-info
 * replies come back through JsReflowInterface, are parsed with Gson and go to
 * ArticlesInfoListeners.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvavan.dp.reader.reflownextgen.dto.JsonArticleInfo;
import com.ralvavan.dp.reader.reflownextgen.listener.ArticlesInfoListener;
import com.ralvavan.dp.reader.reflownextgen.listener.NativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.OnNativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.ServerListener;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReflowNextGenServiceImpl implements NativeRequestListener {

    private static ReflowNextGenServiceImpl _reflowNextGenService;

    private SimpleWebServer _server;

    /**
     * Set only by the server-start callback and cleared by release(); while true, the add-path
     * methods refuse new paths.
     */
    private boolean _reflowServerStarted = false;

    /**
     * Mirror of the paths handed to SimpleWebServer, so release() knows which ones to remove.
     */
    private CopyOnWriteArrayList<String> _reflowPaths;

    private static final String REFLOW_INDEX_HTML_FILE = "index.html";
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";
    private static final String JAVASCRIPT_INIT_METHOD_NAME = "aqfAppBridge.init";

    private WebView _webView;
    private JsReflowInterface _jsInterface;

    private CopyOnWriteArrayList<ArticlesInfoListener> _articlesInfoListeners;
    private CopyOnWriteArrayList<OnNativeRequestListener> _nativeRequestListeners;

    /**
     * Native URI that can be requested by server javascript to do some operations
     */
    private static final String NATIVE_URI_GO_TO_PDF = "/api/goToPdf";

    /**
     * Private constructor, use getInstance(Context) to get the service
     * 
     * @param context
     */
    private ReflowNextGenServiceImpl(Context context) {
        super();
        _reflowPaths = new CopyOnWriteArrayList<>();
        _articlesInfoListeners = new CopyOnWriteArrayList<ArticlesInfoListener>();
        _nativeRequestListeners = new CopyOnWriteArrayList<>();

        initialize(context);
    }

    public static synchronized ReflowNextGenServiceImpl getInstance(Context context) {
        if (_reflowNextGenService == null) {
            _reflowNextGenService = new ReflowNextGenServiceImpl(context);
        }
        return _reflowNextGenService;
    }

    /**
     * Prints a stack trace and returns null when getInstance(Context) has not yet created the
     * singleton.
     */
    public static synchronized ReflowNextGenServiceImpl getInstance() {
        if (_reflowNextGenService == null) {
            new RuntimeException(String.valueOf(ReflowNextGenServiceImpl.class) + " cannot be got, you need to initialize it before : getInstance(Context context).").printStackTrace();
        }
        return _reflowNextGenService;
    }

    private void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        _webView = new WebView(context);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Each finished page load calls aqfAppBridge.init() so the page can set up its side of the
        // bridge.
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AQViewUtils.evaluateJavascript(view, JAVASCRIPT_INIT_METHOD_NAME + "()");
            }
        });

        _jsInterface = new JsReflowInterface();
        // Only article-info replies are forwarded; setCurrentArticle confirmations are received
        // and ignored.
        JsReflowInterface.ReflowListener reflowListener = new JsReflowInterface.ReflowListener() {
            @Override
            public void onSetCurrentArticleOk() {

            }

            @Override
            public void onGetArticleInfoForArticlesIdsOk(String articlesInfo) {
                notifyOnGetArticleInfoForArticlesIdsOk(articlesInfo);
            }

        };
        _jsInterface.addReflowListener(reflowListener);
        // The page reaches JsReflowInterface.handleNotification through the global JavaScript
        // object named Android.
        _webView.addJavascriptInterface(_jsInterface, JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Initialize The ReflowNextGen Service.
     */
    public synchronized void initReflowNextgenService() {


        // The server is started off the caller's thread. The native URI and this listener are
        // registered before start, so page requests are routed as soon as the server answers.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleWebServer.addNativeUri(NATIVE_URI_GO_TO_PDF);
                SimpleWebServer.addListener(ReflowNextGenServiceImpl.this);

                SimpleWebServer.start(null, new ServerListener() {
                    @Override
                    public void serverStarted(SimpleWebServer server) {
                        // save the server attributes
                        _server = server;
                        // Once this flag is set, addReflowPath and addReflowPaths only print a
                        // stack trace, so every reflow folder must be registered before startup.
                        _reflowServerStarted = true;

                        // load index html into web view,
                        // on ui thread
                        Runnable task = new Runnable() {
                            public void run() {
                                _webView.loadUrl("http://localhost:" + SimpleWebServer.DEFAULT_PORT + "/" + REFLOW_INDEX_HTML_FILE);
                            }
                        };
                        // WebView methods must run on the UI thread, while this callback comes
                        // from the server thread, so loadUrl is posted to a UI handler. The page
                        // is requested from localhost on SimpleWebServer.DEFAULT_PORT.
                        Handler handler = SafeHandler.getInstance().createUIHandler();
                        handler.post(task);
                    }
                });
            }
        });

        thread.start();
    }

    @Override
    public void onNativeRequest(String uri, String contentType, String data) {
        Log.d("ReflowNextGenLayout", "Native Request got from server web with uri : " + uri + ", dataType : " + contentType + ", data : " + data);
        notifyNativeRequest(uri, contentType, data);
    }

    /**
     * Add a path to a reflow (local folder)
     * 
     * @param reflowPath a local path for a reflow content to be hosted by the local web server
     * 
     */
    public synchronized void addReflowPath(String reflowPath) {

        // A null path or one already tracked is skipped in the local list but still passed to
        // SimpleWebServer.addPathToHost.
        if (_reflowServerStarted) {
            new RuntimeException(String.valueOf(ReflowNextGenServiceImpl.class) + " cannot add reflow to manage, do it before call of initReflowNextgenService.").printStackTrace();
        } else {
            if (reflowPath != null && !_reflowPaths.contains(reflowPath)) {
                _reflowPaths.add(reflowPath);
            }
            SimpleWebServer.addPathToHost(reflowPath);
        }
    }

    /**
     * Add a list of Paths to add to reflow
     * 
     * @param reflowPaths a list of reflow paths
     */
    public synchronized void addReflowPaths(List<String> reflowPaths) {
        if (_reflowServerStarted) {
            new RuntimeException(String.valueOf(ReflowNextGenServiceImpl.class) + " cannot add reflows to manage, do it before call of initReflowNextgenService.").printStackTrace();
        } else {
            // reflowPaths must be non-null; the whole list, including nulls and duplicates, is
            // forwarded to the server.
            for (String pathToHost : reflowPaths) {
                if (pathToHost != null && !_reflowPaths.contains(pathToHost)) {
                    _reflowPaths.add(pathToHost);
                }
            }

            SimpleWebServer.addPathsToHost(reflowPaths);
        }

    }

    /**
     * Removes a reflow sources path from the reflow service.
     * 
     * @param pathToHost a string with the path to host
     */
    public synchronized void removeReflowPath(String pathToHost) {
        // The server is asked to remove the path even when it is not in the local list.
        if (pathToHost != null && _reflowPaths.contains(pathToHost)) {
            _reflowPaths.remove(pathToHost);
        }

        SimpleWebServer.removePathToHost(pathToHost);
    }

    /**
     * Remove a list of reflows paths to host
     * 
     * @param pathsToHost a list of strings with paths to host
     */
    public synchronized void removeReflowPaths(List<String> pathsToHost) {
        for (String pathToHost : pathsToHost) {
            if (pathToHost != null && _reflowPaths.contains(pathToHost)) {
                _reflowPaths.remove(pathToHost);
            }
        }

        SimpleWebServer.removePathsToHost(pathsToHost);
    }

    /**
     * Go to an article designated by its reflow article number.
     * 
     * @param articleNumber the number/Id of the article to navigate to
     */
    public synchronized void goToReflowArticle(String articleNumber) {
        // The article number is inserted without quotes, so it is read as a JavaScript expression:
        // "12" gives aqfAppBridge.goTo(12).
        String javascriptCmd = JAVASCRIPT_SET_CURRENT_ARTICLE_METHOD_NAME + "(" + articleNumber + ")";
        AQViewUtils.evaluateJavascript(_webView, javascriptCmd);
    }

    /**
     * Retrieve articles informations associated to the reflows article links listed
     * 
     * @param reflowArticleLinks A list of string with the articles link
     *
     */
    public synchronized void getReflowArticleInfos(List<String> reflowArticleLinks) {

        // if reflow links are empty or null, call callback with null object as articlesInfosJson
        if (reflowArticleLinks == null || reflowArticleLinks.isEmpty()) {
            // For an empty or null list no JavaScript runs, and listeners get null at once on the
            // calling thread.
            notifyOnGetArticleInfoForArticlesIdsOk(null);
        } else {
            // Each link is wrapped in single quotes and joined with commas into a JavaScript array
            // literal: ["a1", "b2"] gives "'a1','b2'", then aqfAppBridge.xxx(['a1','b2']). The
            // reply arrives later through JsReflowInterface.
            String articleIdsParam = "";
            for (String reflowLink : reflowArticleLinks) {
                articleIdsParam += "'" + reflowLink + "',";
            }

            if (!articleIdsParam.isEmpty()) {
                // delete last comma
                articleIdsParam = articleIdsParam.substring(0, articleIdsParam.length() - 1);
            }

            String javascriptCmd = JAVASCRIPT_GET_ARTICLE_INFO_FOR_ARTICLE_IDS_METHOD_NAME + "([" + articleIdsParam + "])";
            AQViewUtils.evaluateJavascript(_webView, javascriptCmd);
        }
    }

    /**
     * Returns the WebView instance
     */
    public synchronized WebView getWebView() {
        return _webView;
    }

    /**
     * Notify Listener about 'getArticleInfoForArticlesIdsOk' completion throught the JavaScript API
     * 
     * @param articlesInfosJson
     */
    private void notifyOnGetArticleInfoForArticlesIdsOk(final String articlesInfosJson) {

        if (_articlesInfoListeners != null) {
            Runnable task = null;

            // Non-empty JSON is parsed into a List<JsonArticleInfo> on the UI thread, once for
            // each listener. Null or empty input skips parsing and calls listeners right away on
            // the current thread.
            if (articlesInfosJson != null && !articlesInfosJson.isEmpty()) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        for (ArticlesInfoListener listener : _articlesInfoListeners) {
                            listener.onGetArticleInfoForArticlesIdsOk(new Gson().<List<JsonArticleInfo>>fromJson(articlesInfosJson, new TypeToken<List<JsonArticleInfo>>() {}.getType()));
                        }
                    }
                };
            } else {
                for (ArticlesInfoListener listener : _articlesInfoListeners) {
                    listener.onGetArticleInfoForArticlesIdsOk(null);
                }
            }

            if (task != null) {
                Handler handler = SafeHandler.getInstance().createUIHandler();
                handler.post(task);
            }
        }
    }

    /**
     * Dispatch a native request received from the web server to the listeners, on ui thread
     */
    private void notifyNativeRequest(final String uri, final String contentType, final String data) {
        // Requests with null or empty data are dropped, and only the goToPdf URI builds a task;
        // other URIs are ignored.
        if (_articlesInfoListeners != null && data != null && !data.isEmpty()) {
            Runnable task = null;

            if (NATIVE_URI_GO_TO_PDF.equals(uri)) {
                task = new Runnable() {
                    @Override
                    public void run() {
                        // data must be a JSON object with an "index" entry; its string form
                        // becomes the article number passed to each layout's onGoToPdf.
                        String articleNumber = JSONUtils.dictionaryWithJSONString(data).get("index").toString();

                        for (OnNativeRequestListener listener : _nativeRequestListeners) {
                            listener.onGoToPdf(articleNumber);
                        }
                    }
                };
            }

            if (task != null) {
                Handler handler = SafeHandler.getInstance().createUIHandler();
                handler.post(task);
            }
        }
    }

    /**
     * Add a new ArticleInfoListener to notify about event concerning articles information
     * 
     * @param listener
     */
    public synchronized void addArticlesInfoListener(ArticlesInfoListener listener) {
        if (listener != null && !_articlesInfoListeners.contains(listener)) {
            _articlesInfoListeners.add(listener);
        }
    }

    /**
     * Remove an existing ArticleInfoListener
     * 
     * @param listener
     */
    public synchronized void removeArticlesInfoListener(ArticlesInfoListener listener) {
        if (listener != null && _articlesInfoListeners.contains(listener)) {
            _articlesInfoListeners.remove(listener);
        }
    }

    /**
     * Add Native Request Listener
     * 
     * @param listener
     */
    public synchronized void addOnNativeRequestListener(OnNativeRequestListener listener) {
        // Each ReflowNextGenLayout registers itself here on construction and unregisters in its
        // own release().
        if (listener != null && !_nativeRequestListeners.contains(listener)) {
            _nativeRequestListeners.add(listener);
        }
    }

    /**
     * Remove Native Request Listener
     * 
     * @param listener
     */
    public synchronized void removeOnNativeRequestListener(OnNativeRequestListener listener) {
        if (listener != null && _nativeRequestListeners.contains(listener)) {
            _nativeRequestListeners.remove(listener);
        }
    }

    /**
     * Release and stop server Service
     */
    public void release() {
        // Unregisters from the server before stopping it, so late requests are not dispatched to
        // this service.
        SimpleWebServer.removeListener(ReflowNextGenServiceImpl.this);

        SimpleWebServer.removeNativeUri(NATIVE_URI_GO_TO_PDF);

        // A copy is passed so the loop in removeReflowPaths walks a list separate from
        // _reflowPaths while it is being emptied.
        removeReflowPaths(new CopyOnWriteArrayList<>(_reflowPaths));

        // Resetting the flag lets paths be added again before a later initReflowNextgenService
        // call.
        _reflowServerStarted = false;

        if (_server != null) {
            _server.stop();
        }
    }

    /** Reflow Next Gen JavaScript API methods **/
    private static final String JAVASCRIPT_SET_CURRENT_ARTICLE_METHOD_NAME = "aqfAppBridge.goTo";
    private static final String JAVASCRIPT_GET_ARTICLE_INFO_FOR_ARTICLE_IDS_METHOD_NAME = "aqfAppBridge.xxx";
}
