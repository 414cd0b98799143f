/*
 * Checks IPUtil's white-list and CIDR matching. isWhiteIp accepts an address that is listed
 * exactly or lies inside a listed range, and accepts anything for a "*" entry. It returns false
 * for a null or empty list and for IPv6. isInRange treats a rule without a slash as one exact
 * address and /0 as every address.
 */
package online.ixvario.ip;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Set;
import org.junit.jupiter.api.Test;

class IPUtilTest {

    @Test
    void whiteListTakesListedAddressesAndRanges() {
        final Set<String> whiteIps = Set.of("10.0.0.0/8", "127.0.0.1");
        assertTrue(IPUtil.isWhiteIp("10.1.2.3", whiteIps));
        assertFalse(IPUtil.isWhiteIp("11.1.2.3", whiteIps));
    }

    @Test
    void cidrTakesAddressesInsideOnly() {
        assertTrue(IPUtil.isInRange("192.168.1.77", "192.168.1.0/24"));
        assertFalse(IPUtil.isInRange("192.168.2.77", "192.168.1.0/24"));
    }

    @Test
    void whiteListBranches() {
        assertFalse(IPUtil.isWhiteIp("10.1.2.3", null));
        assertFalse(IPUtil.isWhiteIp("10.1.2.3", Collections.emptySet()));
        assertTrue(IPUtil.isWhiteIp("anything", Set.of("*")));
        assertFalse(IPUtil.isWhiteIp("::1", Set.of("::1")));
    }

    @Test
    void cidrBranches() {
        assertTrue(IPUtil.isInRange("10.0.0.1", "10.0.0.1"));
        assertFalse(IPUtil.isInRange("10.0.0.10", "10.0.0.1"));
        assertTrue(IPUtil.isInRange("1.2.3.4", "0.0.0.0/0"));
        // An unparsable range matches no other address but still matches its own identical text.
        assertFalse(IPUtil.isInRange("1.2.3.4", "a.b.c.d/24"));
        assertTrue(IPUtil.isInRange("a.b.c.d/24", "a.b.c.d/24"));
    }
}
