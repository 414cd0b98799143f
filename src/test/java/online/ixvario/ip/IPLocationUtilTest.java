package online.ixvario.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import online.ixvario.ip.IPLocationUtil.IPLocation;
import org.junit.jupiter.api.Test;

class IPLocationUtilTest {

    /**
     * Passes the ip as each assertion's message so that a failing row names its address.
     */
    private static void assertLocation(String ip, String country, String province, String city, String isp,
            String area) {
        final IPLocation location = IPLocationUtil.search(ip);
        assertEquals(country, location.getCountry(), ip);
        assertEquals(province, location.getProvince(), ip);
        assertEquals(city, location.getCity(), ip);
        assertEquals(isp, location.getIsp(), ip);
        assertEquals(area, location.getArea(), ip);
    }

    @Test
    void searchFindsLocation() {
        final IPLocation location = IPLocationUtil.search("114.114.114.114");
        assertEquals("中国", location.getCountry());
        assertEquals("江苏省", location.getProvince());
        assertEquals("南京市", location.getCity());
        assertEquals("江苏省南京市", location.getArea());
    }

    @Test
    void conversionRules() {
        assertLocation("202.96.128.86", "中国", "广东省", "广州市", "电信", "广东省广州市");
        // Province and city stay empty here, and the rest of the detail lands in isp.
        assertLocation("8.8.8.8", "美国", "", "", "加利福尼亚州圣克拉拉县山景市谷歌公司DNS服务器", "美国");
        assertLocation("255.255.255.255", "IANA", "", "", "", "保留地址");
        assertLocation("122.208.0.1", "日本", "", "", "", "日本");
    }

    @Test
    void blankAndIpv6GiveEmptyLocation() {
        assertEquals(new IPLocation(), IPLocationUtil.search(" "));
        assertEquals(new IPLocation(), IPLocationUtil.search("::1"));
    }

    @Test
    void repeatedSearchIsCached() {
        // assertSame needs the second call to return the very same object, not just an equal one.
        assertSame(IPLocationUtil.search("1.2.4.8"), IPLocationUtil.search("1.2.4.8"));
    }
}
