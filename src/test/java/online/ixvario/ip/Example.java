package online.ixvario.ip;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Example {

    /**
     * Arguments: a comma-separated white-list, then one IP each; prints each IP's location and
     * whether the white-list takes it.
     */
    public static void main(String[] args) {
        final Set<String> whiteIps = new HashSet<>(Arrays.asList(args[0].split(",")));
        for (String ip : Arrays.copyOfRange(args, 1, args.length)) {
            System.out.println(ip + " " + IPLocationUtil.search(ip) + " white=" + IPUtil.isWhiteIp(ip, whiteIps));
        }
    }
}
