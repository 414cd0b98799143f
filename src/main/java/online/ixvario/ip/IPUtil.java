/*
 * Decides whether an IPv4 address string is allowed by a whitelist whose entries are exact
 * addresses, CIDR blocks or the wildcard "*".
 */
package online.ixvario.ip;

import java.util.Objects;
import java.util.Set;

public class IPUtil {

    private static final String ANY_IP = "*";

    /**
     * 判断一个IP是否是一个白名单IP地址的列表集合中的一个
     */
    public static boolean isWhiteIp(String ip, Set<String> whiteIps) {
        // An absent or empty whitelist allows nothing, while "*" allows any input, even null.
        if (whiteIps == null || whiteIps.isEmpty()) {
            return false;
        }
        if (whiteIps.contains(ANY_IP)) {
            return true;
        }
        //ip v4
        if (ip == null || !ip.matches("^[\\d]+\\.[\\d]+\\.[\\d]+\\.[\\d]+$")) {
            return false;
        }
        return whiteIps.stream().anyMatch(cidr -> isInRange(ip, cidr));
    }

    /**
     * 判断一个ip是否在cidr中
     */
    public static boolean isInRange(String ip, String cidr) {
        // Entries without a slash are compared as plain strings.
        if (ip == null || cidr == null || !cidr.contains("/")) {
            return Objects.equals(ip, cidr);
        }
        final String[] cidrArray = cidr.split("/", 2);
        final int prefix = Integer.parseInt(cidrArray[1]);
        // a shift by 32 is a no-op in Java, so /0 needs an explicit empty mask
        final int mask = prefix == 0 ? 0 : 0xFFFFFFFF << (32 - prefix);

        final String[] ips = ip.split("\\.");
        final String[] cidrIps = cidrArray[0].split("\\.");
        try {
            //ipV4
            return ips.length == 4 && cidrIps.length == 4
                    && (ipv42Int(ips) & mask) == (ipv42Int(cidrIps) & mask);
        } catch (NumberFormatException ignore) {
            return Objects.equals(ip, cidr);
        }
    }

    /**
     * Packs the four octets big-endian into one int; a first octet above 127 makes it negative,
     * which the masked comparison ignores.
     */
    private static int ipv42Int(String[] ips) {
        return (Integer.parseInt(ips[0]) << 24)
                | (Integer.parseInt(ips[1]) << 16)
                | (Integer.parseInt(ips[2]) << 8)
                | (Integer.parseInt(ips[3]));
    }

}
