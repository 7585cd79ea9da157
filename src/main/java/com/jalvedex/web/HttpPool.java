/*
 * Schedules URLRequest tasks on a fixed pool of eight threads. Pending requests wait in
 * requestQueue, and poll moves them into httpConnections, the in-flight list, submitting them
 * while fewer than eight are active. A cacheable request whose URL is already being fetched is
 * held back so that it can be answered from the cache later. Requests report back through
 * connectionFinished or connectionFailed, which free their slot and poll again, so the queue
 * drains as slots free up. All list access is synchronized on the pool instance.
 */
package com.jalvedex.web;

import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.WebUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class HttpPool {
	/**
	 * Caps both the executor's thread count and the size of the in-flight list.
	 */
	private static final int K_HTTP_CONNECTION_MAX = 8;
	private LinkedList<URLRequest> requestQueue = new LinkedList<URLRequest>();
	private ArrayList<URLRequest> httpConnections = new ArrayList<URLRequest>(K_HTTP_CONNECTION_MAX);
	private ThreadPoolExecutor httpService;

	public HttpPool() {
		httpService = (ThreadPoolExecutor) Executors.newFixedThreadPool(K_HTTP_CONNECTION_MAX);
	}

	/**
	 * The slot is freed under the lock and poll runs after it, since poll takes the lock again
	 * itself.
	 */
	protected void connectionFailed(URLRequest con, int errorCode) {
	    synchronized (this) {
			try {
				LogUtils.w("connection failed " + errorCode + " " + con.getURL().toString());
				httpConnections.remove(con);
			} catch (Throwable e) {}
		}
		poll();
	}

	protected void connectionFinished(URLRequest con) {
	    synchronized (this) {
			try {
				httpConnections.remove(con);
			} catch (Throwable e) {}
		}
		poll();
	}

	/**
	 * Clears delegates so in-flight requests report to no one, then interrupts the workers; once
	 * httpService is null, poll does nothing, so queued requests never start.
	 */
	public void destroy() {
	    synchronized (this) {
    		for (URLRequest conn : httpConnections) {
    			try {
    				conn.setDelegate(null);
    			} catch (Throwable e) {}
    		}
    		httpConnections.clear();
	    }
		try {
		    if (httpService != null) { httpService.shutdownNow(); }
		    httpService = null;
		} catch (Throwable e) {
			LogUtils.w(e, "failed to shutdown the httpservice");
		}
	}

	/**
	 * A cache hit is answered at once on the caller's thread with addToCache false, so no slot is
	 * taken and none is freed.
	 */
	protected void appendRequest(URLRequest connection) {
		if (connection.cacheable && connection.findInCache()) {
			connection.fireRequestFinished(false);
		} else {
			synchronized (this) {
				try {
					requestQueue.add(connection);
				} catch (Throwable e) {
					LogUtils.e(e, "Failed to appendRequest: " + connection);
				}
			}
			poll();
		}
	}

	/**
	 * Same as appendRequest, except the request goes to the head of the queue and is picked before
	 * older ones.
	 */
	protected void insertRequest(URLRequest connection) {
		if (connection.cacheable && connection.findInCache()) {
			connection.fireRequestFinished(false);
		} else {
			synchronized (this) {
				try{
					requestQueue.addFirst(connection);
				}catch (Throwable e) {
					e.printStackTrace();
				}
				
			}
			poll();
		}
	}
	/**
	 * Returns true when the request was found in the queue or the in-flight list; removing an
	 * in-flight request frees its list slot but does not stop its worker thread.
	 */
	public boolean removeRequest(URLRequest connection) {
		boolean result = false;
		if (connection != null) {
			synchronized (this) {
				try {
					if (requestQueue.contains(connection)) {
						requestQueue.remove(connection);
						result = true;
						return result;
					}
					for (int i = 0; i < httpConnections.size(); i++) {
						URLRequest request = httpConnections.get(i);
						if (request == connection) {
							httpConnections.remove(i);
							result = true;
							return result;
						}
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			poll();
		}
		return result;
	}

	/**
	 * Called from poll while the lock is already held; the monitor is reentrant.
	 */
	private boolean existInWorker(URL url) {
		synchronized (this) {
			try {
				for (URLRequest connection : httpConnections) {
					if (WebUtils.urlEquals(connection.getURL(), url)) {
						return true;
					}
				}
			} catch (Throwable e) {
				LogUtils.w(e, "Failed in existInWorker");
			}
			return false;
		}
	}

	private void poll() {
		Vector<URLRequest> tofire = null;
		if (httpService != null) {
			synchronized (this) {
				if (!requestQueue.isEmpty()) {
					try {
						while (httpConnections.size() < K_HTTP_CONNECTION_MAX && !requestQueue.isEmpty()) {
							URLRequest request = null;
							// Takes the first request that is not cacheable or whose URL is not in
							// flight, e.g. queue [A cacheable for URL X being fetched, B] takes B
							// and leaves A queued.
							for (int i = 0; i < requestQueue.size(); i++) {
								URLRequest queued = requestQueue.get(i);
								if (!queued.cacheable || !existInWorker(queued.getURL())) {
									request = queued;
									requestQueue.remove(i);
									break;
								}
							}
							// Every remaining request is waiting on an in-flight URL, so stop
							// until a slot frees.
							if (request == null) {
								break;
							}
							// Checks the cache again because an identical request may have
							// finished and written the file while this one waited.
							if (request.cacheable && request.findInCache()) {
								if (tofire == null) {
									tofire = new Vector<URLRequest>();
								}
								tofire.add(request);
							} else {
								submitHttpConnection(request);
							}
						}
					} catch (Throwable e) {
						LogUtils.w(e, "error occurred in web cache loop");
					}
				}
			}

			// Delegates are called outside the lock so their code never runs while holding the
			// pool.
			if (tofire != null) {
				for (URLRequest connection : tofire) {
					connection.fireRequestFinished(false);
				}
			}
		}
	}

	/**
	 * Must be called under the lock; the request is added to the list before it is submitted so
	 * existInWorker already sees it.
	 */
	private void submitHttpConnection(URLRequest connection) {
		httpConnections.add(connection);
		httpService.submit(connection);
	}
}
