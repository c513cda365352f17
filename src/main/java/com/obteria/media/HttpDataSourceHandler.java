/*
 * Keeps integer ids mapped to HttpDataSource instances and drives them in the order create, open,
 * read and close. open starts an OpenConnectionThread, then polls the shared results map every 20
 * ms until a result appears, a cancel arrives or the timeout passes. sources is guarded by this
 * object's monitor and results by the fair semaphore connectionLock, which each worker thread also
 * takes. close removes both entries and clears the cancel flag.
 */
package com.obteria.media;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

class HttpDataSourceHandler 
{
	private static final String TAG = "HttpDataSourceHandler";
	/**
	 * A fair binary semaphore shared with every OpenConnectionThread to guard results.
	 */
	private final Semaphore connectionLock = new Semaphore(1, true);
	/**
	 * Ids start at 0, rise by one per create and are never reused.
	 */
	private int nextSourceId = 0;
	private HashMap sources = new HashMap();
	private HashMap results = new HashMap();
	/**
	 * One flag for the whole handler: cancel on any id ends every polling open loop until some
	 * close resets it.
	 */
	private boolean cancelled = false;
	
	public HttpDataSourceHandler() 
	{
	}
	
	public int create() 
	{
		int sourceId;
		HttpDataSource httpDataSource = new HttpDataSource();
		synchronized(this)
		{
			sourceId = nextSourceId;
			sources.put(nextSourceId, httpDataSource);
			nextSourceId++;
		}
		return sourceId;
	}

	public void cancel(int sourceId) throws IOException 
	{
		try
		{
			cancelled = true;
			HttpDataSource dataSource;
			synchronized(this)
			{
				dataSource = ((HttpDataSource) sources.get(sourceId)); 			
			}
			
         if (dataSource != null)
         {
         	dataSource.cancel();
         }
		}
		catch(IOException e)
		{
			throw e;
		}
	}

	public void close(int sourceId) throws IOException 
	{
		try 
		{
			HttpDataSource dataSource;
			synchronized(this)
			{
				dataSource = ((HttpDataSource) sources.get(sourceId));
			}
			
         if (dataSource != null)
			{
         	dataSource.close();
         }
		} 
		catch (IOException e) 
		{
			throw e;
		}
		finally
		{
			synchronized(this)
			{
				sources.remove(sourceId);
			}
			// acquireUninterruptibly means the result entry is removed even if the thread is
			// interrupted, and this runs whether or not the source's close threw.
			connectionLock.acquireUninterruptibly();
			results.remove(sourceId);
			connectionLock.release();
			cancelled = false;			
		}
	}

	/**
	 * An unknown id passes a null source, so the thread's open fails and its result is a map
	 * holding only "exception". elapsed rises 20 per pass while it stays at or below the timeout:
	 * 8000 ms allows 401 passes. On timeout, cancel or interruption it returns null while the
	 * worker may still store a result later, which close removes.
	 */
	public HashMap open(int sourceId, String urlString, HashMap requestProperties, String cookieHeader, String postBody,
			int connectTimeoutMillis) throws IOException 
	{
		//start a thread to open the connection and periodically check for cancel, up to the time out
		HttpDataSource dataSource;
		synchronized(this)
		{
			dataSource = ((HttpDataSource) sources.get(sourceId));
		}
		OpenConnectionThread openConnectionThread = new OpenConnectionThread(sourceId, dataSource, urlString,
				requestProperties, cookieHeader, postBody, connectTimeoutMillis, connectionLock, results);
		openConnectionThread.start();
		int elapsed = 0;
		HashMap result = null;
		while(!cancelled && elapsed <= connectTimeoutMillis )
		{
			boolean acquired = false;
			try
			{
				elapsed += 20;
				Thread.currentThread().sleep((long) 20); //try every 20 milliseconds
				connectionLock.acquire();
				acquired = true;
				result = ((HashMap) results.get(sourceId));
				if(result != null)
				{
					return result;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				break;
			}
			finally
			{
				if (acquired)
				{
					connectionLock.release();
				}
			}
			
		}

		return null;
	}

	public int read(int sourceId, byte[] bytes, int offset, int readLength, int readTimeoutMillis) throws IOException 
	{
		try 
		{
			HttpDataSource dataSource;
			synchronized(this)
			{
				dataSource = ((HttpDataSource) sources.get(sourceId));
			}
         if (dataSource != null)
			{
         	return dataSource.read(bytes, offset, readLength, readTimeoutMillis);
         }
		} 
		catch (IOException e) 
		{
			throw e;
		}
		// An unknown id reads as -1, the same value HttpDataSource uses for end of input.
		return -1;
	}


	/**
	 * Replaces the process-wide default handler with a fresh, empty CookieManager, which
	 * HttpDataSource.open requires before it handles a cookie header.
	 */
	public void setCookieStore() 
	{
		CookieManager cm = new CookieManager();
		CookieHandler.setDefault(cm);
	}

}
