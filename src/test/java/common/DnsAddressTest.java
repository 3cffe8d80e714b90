package common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The add-server panel's address check: IP literals only, never a host name. */
public class DnsAddressTest {

    @Test
    public void acceptsIpLiteralsOnly() {
        String[] ok = {"1.1.1.1", "255.255.255.255", "::1", "2001:db8::1", "::ffff:1.2.3.4"};
        String[] bad = {"", "256.1.1.1", "1.1.1", "1.1.1.1.1", "dns.google", "1:2", "2001:::1",
            "12345::1", "g::1"};
        for (String s : ok) assertEquals(s, true, DnsClickHandler.isIpAddress(s));
        for (String s : bad) assertEquals(s, false, DnsClickHandler.isIpAddress(s));
    }
}
