/*
 * URL stream handler whose openConnection returns null for every URL it receives.
 */
package com.beltelix.io;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class MarketUrlStreamHandler extends URLStreamHandler
{
	@Override
	protected final URLConnection openConnection(URL url)
	{
		return null;
	}
}
