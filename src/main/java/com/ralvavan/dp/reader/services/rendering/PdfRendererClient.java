/*
 * Keeps one client per service class in a static map. Each client binds to a remote PDF rendering
 * service through the IPdfRenderer AIDL interface and forwards bitmap requests to it. A static key
 * and document path are pushed to every bound renderer by initialize, and to each renderer as it
 * connects; when they are empty, InputStreamFactory supplies them instead. Binding is
 * asynchronous, so a file-rendering call made while unbound starts a bind and parks one pending
 * request, which the connection callback later runs on a single-thread executor. The in-memory
 * bitmap call simply returns null until bound. releaseInstance unbinds every client and clears the
 * shared key and path.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.Collection;
import java.util.HashMap;

public class PdfRendererClient
{
	/**
	 * Sets the default service class used by the one-argument getInstance. Clients created earlier
	 * for another class stay in the map.
	 */
	public static void init(Class<?> service)
	{
		_service = service;
	}
	
	public static PdfRendererClient getInstance(Context context)
	{
		return getInstance(context, _service != null ? _service : PdfRendererService.class);
	}
	
	/**
	 * Lazily creates and caches one client per service class. The new client starts binding in its
	 * constructor, so its renderer is usually still null on return.
	 */
	public static PdfRendererClient getInstance(Context context, Class service)
	{
		PdfRendererClient renderer = null;
		if (_instances != null)
		{
			renderer = _instances.get(service);
			if (renderer == null)
			{
				renderer = new PdfRendererClient(context, service);
				_instances.put(service, renderer);
			}
		}
		return renderer;
	}
	
	/**
	 * Key and path are stored even when empty or when no client exists yet, so clients that
	 * connect later pick them up in onServiceConnected. Pushing only happens when both are
	 * non-empty, and a RemoteException from one client is logged without stopping the loop.
	 */
	public static void initialize(String key, String documentPath)
	{
		_key = key;
		_documentPath = documentPath;
		if (_instances != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(documentPath))
		{
			for (PdfRendererClient client : _instances.values())
			{
				IPdfRenderer renderer = client._renderer;
				if (renderer != null)
				{
					try
					{
						renderer.initialize(key, documentPath);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private PdfRendererClient(Context context, Class<?> service)
	{
		// The application context outlives any activity, so a binding held by a statically cached
		// client is not tied to the caller's lifecycle.
		_context = context.getApplicationContext();
        _serviceClass = service;
		bindService();
	}
	
	private void bindService()
	{
        Intent i = new Intent(_context, _serviceClass);
        // BIND_AUTO_CREATE starts the service if needed. The renderer only becomes available
        // later, through _connection.onServiceConnected.
        _context.bindService(i, _connection, Context.BIND_AUTO_CREATE);
	}
	
	private void releaseService()
	{
		_context.unbindService(_connection);
	}
	
	/**
	 * When bound, the work runs on the caller's thread and onRendered receives outputPath once the
	 * remote call returns. When unbound, it rebinds and stores this request as the single pending
	 * one. Because the field is cleared first, any earlier queued request is replaced.
	 */
	public synchronized void getPageBitmap(final String path, final String outputPath, final int pageIndex, final int width, final int height, final RendererListener listener)
	{
		_pendingRequest = null;
		if (_renderer != null)
		{
			try
			{
				_renderer.getPageBitmap(path, outputPath, pageIndex, width, height);
				listener.onRendered(outputPath);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				listener.onException(e);
			}
		}
		else
		{
			bindService();
			_pendingRequest = new AsyncRequest()
			{
				@Override
				public void process(IPdfRenderer service)
				{
					if (service != null)
					{
						try
						{
							service.getPageBitmap(path, outputPath, pageIndex, width, height);
							listener.onRendered(outputPath);
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
							listener.onException(e);
						}
					}
					else
					{
						// Reached when the service disconnects before it ever connects: the
						// listener gets onRendered(null) rather than onException.
						listener.onRendered(null);
					}
				}
			};
		}
	}
	
	
	/**
	 * Synchronous variant with no queue: while unbound it starts a bind and returns null, so
	 * callers must try again later. It also clears _pendingRequest, discarding any queued
	 * asynchronous request.
	 */
	public synchronized Bitmap getPageBitmap(String path, int pageIndex, int x, int y, int width, int height, float scaleX, float scaleY)
	{
		Bitmap bmp = null;
		_pendingRequest = null;
		if (_renderer != null)
		{
			try
			{
				bmp = _renderer.getBitmap(path, pageIndex, x, y, width, height, scaleX, scaleY);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			bindService();
		}
		return bmp;
	}
	
	/**
	 * Unbinds before clearing the map so every client's connection is released. Resetting key and
	 * path makes the next clients fall back to InputStreamFactory.
	 */
	public static void releaseInstance()
	{
		if (_instances != null)
		{
			Collection<PdfRendererClient> clients = _instances.values();
			for (PdfRendererClient client:clients)
			{
				client.releaseService();
			}
			_instances.clear();
		}
		_key = null;
		_documentPath = null;

	}
	
	interface AsyncRequest
	{
		void process(IPdfRenderer service);
	}
	
	/**
	 * At most one request waits for the binding. It is set by the asynchronous getPageBitmap and
	 * consumed by either connection callback.
	 */
	AsyncRequest _pendingRequest;
	
	IPdfRenderer _renderer = null;
	Context _context;
	private final Class<?> _serviceClass;
	/**
	 * Queued requests from this client run one at a time, off the binder callback thread.
	 */
	SingleThreadExecutor _renderExecutor = new SingleThreadExecutor();
	private static Class<?> _service;
	
	private static HashMap<Class<?>, PdfRendererClient> _instances = new HashMap<Class<?>, PdfRendererClient>();
    /** Defines callbacks for service binding, passed to bindService() */
    ServiceConnection _connection = new ServiceConnection()
    {
        // Dropping _renderer makes the next call rebind. A request still waiting is processed with
        // null so its listener is not left without a call.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            _renderer = null;
    		if (_pendingRequest != null)
    		{
    			_pendingRequest.process(_renderer);
    			_pendingRequest = null;
    		}

        }
 
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            _renderer = IPdfRenderer.Stub.asInterface(service);
            String key = _key;
            String documentPath = _documentPath;
            // The static values win, and InputStreamFactory is consulted only when either one is
            // empty.
            if ((TextUtils.isEmpty(key) || TextUtils.isEmpty(documentPath)) && InputStreamFactory.getInstance() != null)
            {
            	key = InputStreamFactory.getInstance().getKey();
            	documentPath = InputStreamFactory.getInstance().getDocumentPath();
            }
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(documentPath))
            {
            	try
				{
					_renderer.initialize(key, documentPath);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
            }
    		if (_pendingRequest != null)
    		{
    			// _renderer is checked again inside the task: a disconnect between scheduling and
    			// running leaves it null, and the request is then skipped without calling its
    			// listener.
    			Task<AsyncRequest, Object> t = new Task<PdfRendererClient.AsyncRequest, Object>(_pendingRequest)
    			{
    				@Override
    				public Object doInBackground()
    				{
    					if (_renderer != null)
    					{
    						_data.process(_renderer);
    					}
    					return null;
    				}
    				
    				@Override
    				public void postExecute(Object result)
    				{
    				}
    			};
    			t.executeOnExecutor(_renderExecutor);
    			// Cleared after scheduling, since the task already received the request when it
    			// was constructed.
    			_pendingRequest = null;
    		}
            
        }
    };
    
    /**
     * Shared by all clients, so one initialize call configures every service class.
     */
    private static String _key;
    private static String _documentPath;
}
