/*
 * Resolves an IPv4 address string to a country, province, city, area and carrier by querying a
 * QQWry database and reshaping its two text fields. search returns an empty IPLocation for blank
 * or non-IPv4 input. Otherwise it checks a shared cache, and on a miss it looks the address up in
 * the lazily created QQWry instance and passes the zone to convert. convert splits the main text
 * into province and city using a fixed province list, and reduces the sub text to a carrier using
 * a fixed carrier list.
 */
package online.ixvario.ip;

import com.github.jarod.qqwry.IPZone;
import com.github.jarod.qqwry.QQWry;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;

public class IPLocationUtil {

    public static final String INIT_QQWRY_ERROR = "初始化qqwry失败";

    /**
     * Lombok generates the accessors; every field stays null when search returns early.
     */
    @Data
    public static class IPLocation {

        /**
         * 国家; 中国 /IANA ..
         */
        private String country;

        /**
         * 区域; 原始地址信息 / 保留地址
         */
        private String area;

        /**
         * 移动/联通...
         */
        private String isp;

        /**
         * 省份;
         */
        private String province;

        /**
         * 市区
         */
        private String city;
    }

    private static final String COUNTRY_CHINA = "中国";

    private static final List<String> PROVINCES_CHINA = ImmutableList
            .of("黑龙江省", "辽宁省", "吉林省", "河北省", "河南省", "湖北省", "湖南省", "山东省", "山西省", "陕西省", "安徽省", "浙江省",
                    "江苏省", "福建省", "广东省", "海南省", "四川省", "云南省", "贵州省", "青海省", "甘肃省", "江西省", "台湾省", "内蒙古",
                    "宁夏", "新疆", "西藏", "广西", "北京市", "上海市", "天津市", "重庆市", "香港", "澳门");

    private static final List<String> ISPS_CHINA = ImmutableList.of("联通", "移动", "铁通", "电信", "长城", "聚友");

    /**
     * Shared by all callers, it holds at most 200 addresses and drops each entry ten minutes after
     * it was stored.
     */
    private static Cache<String, IPLocation> cache = CacheBuilder.newBuilder().maximumSize(200)
            .expireAfterWrite(10, TimeUnit.MINUTES).build();
    private static QQWry qqwry;

    @SneakyThrows
    public static IPLocation search(final String ip) {
        if (StringUtils.isBlank(ip)) {
            return new IPLocation();
        }
        //判断使用的 ip
        final InetAddress inetAddress = InetAddress.getByName(ip);

        // IPv6 results yield an empty IPLocation, so only IPv4 input reaches the database.
        if (!(inetAddress instanceof Inet4Address)) {
            return new IPLocation();
        }

        // The key is the input string as given, so differently written forms of one address are
        // cached separately.
        return cache.get(ip, () -> convert(getQQWry().findIP(ip)));
   }

    private static IPLocation convert(IPZone ipZone) {
        final IPLocation ipLocation = new IPLocation();
        ipLocation.setArea(ipZone.getMainInfo());

        // This marker is mapped to a reserved-address record with country IANA and a blank
        // province, city and carrier.
        if ("纯真网络".equals(ipZone.getMainInfo())) {
            ipLocation.setCountry("IANA");
            ipLocation.setProvince("");
            ipLocation.setCity("");
            ipLocation.setIsp("");
            ipLocation.setArea("保留地址");
            return ipLocation;
        }

        // 国家十漳州市
        // 国家十华盛顿州西雅图市
        // 把省份提取出来
        String province = getProvince(ipZone.getMainInfo());
        // The first listed province found in the text wins: for "福建省漳州市" the province is "福建省",
        // and deleting it leaves the city "漳州市". Without a match, the whole text becomes the
        // country.
        if (province != null) {
            ipLocation.setCountry(COUNTRY_CHINA);
            ipLocation.setProvince(province);
            ipLocation.setCity(ipZone.getMainInfo().replace(province, ""));
        } else {
            ipLocation.setCountry(ipZone.getMainInfo()); // 国家
            ipLocation.setProvince("");
            ipLocation.setCity("");
        }

        // For the sub text "福建电信" the carrier is "电信". The two markers give a blank carrier, and
        // any other text is kept verbatim.
        String isp = getISP(ipZone.getSubInfo());
        if (isp != null) {
            ipLocation.setIsp(isp);
        } else if ("CZ88.NET".equals(ipZone.getSubInfo()) || "纯真网络".equals(ipZone.getSubInfo())) {
            ipLocation.setIsp("");
        } else {
            ipLocation.setIsp(ipZone.getSubInfo());
        }
        return ipLocation;
    }

    /**
     * 获取省份
     */
    private static String getProvince(String mainInfo) {
        for (String province : PROVINCES_CHINA) {
            if (mainInfo.contains(province)) {
                return province;
            }
        }
        return null;
    }

    /**
     * 获取运营方
     */
    private static String getISP(String subInfo) {
        for (String isp : ISPS_CHINA) {
            if (subInfo.contains(isp)) {
                return isp;
            }
        }
        return null;
    }

    /**
     * The second check inside the lock stops threads that waited from building another instance. A
     * failed construction leaves the field null, so the next call retries.
     */
    private static QQWry getQQWry() {
        if (qqwry != null) {
            return qqwry;
        }
        synchronized (IPLocationUtil.class) {
            if (qqwry != null) {
                return qqwry;
            }
            try {
                qqwry = new QQWry();
                return qqwry;
            } catch (Exception e) {
                throw new RuntimeException(INIT_QQWRY_ERROR, e);
            }
        }
    }

}
