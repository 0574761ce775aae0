/*
 * Resolves host names to addresses with a one-second cap per lookup. Successful results are cached
 * in a static map shared by all instances. On a cache miss, lookupIpAddress runs the blocking
 * resolution on a new background thread and waits for it. The closeQuietly methods accept null and
 * print close errors instead of throwing them.
 */
package demo.galmoori.wallpapereditor.publisher.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class SocketUtil {

    private static final int                        DNS_LOOKUP_TIMEOUT  = 1000;
    private static HashMap<String, InetAddress>     mHostMap            = new HashMap<String, InetAddress>();

    public InetAddress lookupIpAddress(String host) {
        InetAddress addr = mHostMap.get(host);
        // A lookup that times out or fails returns null and caches nothing, so the next call for
        // that host tries again.
        if (addr == null) {
            // A new thread per lookup, since a Thread can be started only once.
            DNSLookupThread thread = new DNSLookupThread();
            addr = thread.getInetAddress(host);
            if (addr != null) {
                mHostMap.put(host, addr);
            }
        }
        return addr;
    }

    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private class DNSLookupThread extends Thread {
        private String          mHost       = null;
        private InetAddress     mAddress    = null;

        public InetAddress getInetAddress(String host) {
            // host must be non-null. mHost starts null, so the first call on a thread always
            // starts it; a repeat call with the same host just returns the earlier result.
            if (!host.equalsIgnoreCase(mHost)) {
                mHost = host;
                mAddress = null;
                start();
                try {
                    // Waits at most DNS_LOOKUP_TIMEOUT ms. If resolution is still running, the
                    // thread keeps going but its result is not returned. An interrupt ends the
                    // wait early and returns whatever mAddress holds.
                    join(DNS_LOOKUP_TIMEOUT);
                } catch (InterruptedException e) {
                }
            }
            return mAddress;
        }

        @Override
        public void run() {
            try {
                // An UnknownHostException leaves mAddress null.
                mAddress = InetAddress.getByName(mHost);
            } catch (UnknownHostException e) {
            }
        }
    }
}
