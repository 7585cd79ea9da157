/*
 * Creates a MarketUrlStreamHandler for the exact protocol "market". Any other protocol gets null,
 * which leaves URL to its default handlers.
 */
package com.beltelix.io;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public final class MarketUrlStreamHandlerFactory
  implements URLStreamHandlerFactory
{
  @Override
  public final URLStreamHandler createURLStreamHandler(String protocol)
  {
    if (protocol.equals("market")) {
      return new MarketUrlStreamHandler();
    }
    return null;
  }
}
