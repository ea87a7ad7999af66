package com.garlavik.stub;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 生成的商品与品牌团数据集（notes/core.md §3.2 #16-#18）：首页特价商品、品牌团及各团的商品，
 * 字段按 Goods_4、FaceGroup_4 读的来；另有它们的图片（生成的 PNG）和由今日上新品牌团生成的推送话题。
 */
final class DealData {

    static final int DEFAULT_DEALS = 45;
    static final int BRAND_COUNT = 24;
    static final String IMAGE_HOST = "static.shop.example";
    private static final String IMG = "http://" + IMAGE_HOST + "/img/";

    private static final String[] BRANDS = {"木棉良品", "青禾家居", "北岸服饰", "小鹿童装", "云朵寝具", "山野户外",
            "橙子美妆", "拾光鞋履", "素简女装", "星河数码", "禾田食品", "暖阳母婴"};
    private static final String[] THEMES = {"品牌特卖", "冬季专场"};
    private static final String[] GOODS = {"纯棉T恤", "加厚卫衣", "休闲长裤", "羽绒马甲", "跑步鞋", "帆布包",
            "保温杯", "四件套", "保湿面霜", "蓝牙耳机", "坚果礼盒", "儿童外套", "羊毛围巾"};
    private static final String[] SPECS = {"多色可选", "限时特价", "新品上架", "买二送一", "品质之选"};
    private static final String[] AREAS = {"浙江 杭州", "广东 广州", "上海", "江苏 苏州", "福建 泉州"};
    // 商品图各规格的边长
    private static final Map<String, Integer> DEAL_SIZES = new LinkedHashMap<>();

    static {
        DEAL_SIZES.put("small", 120);
        DEAL_SIZES.put("normal", 240);
        DEAL_SIZES.put("big", 360);
        DEAL_SIZES.put("hd1", 240);
        DEAL_SIZES.put("hd2", 360);
        DEAL_SIZES.put("hd3", 480);
    }

    /** 品牌团 */
    static final class Brand {
        LocalDateTime begin;
        LocalDateTime end;
        // 不含 deals 的字段
        Map<String, Object> json;
        final List<Map<String, Object>> deals = new ArrayList<>();
    }

    final List<Map<String, Object>> deals = new ArrayList<>();
    final List<Brand> brands = new ArrayList<>();
    private final Map<String, Map<String, Object>> dealsById = new HashMap<>();
    private final LocalDateTime now;

    // count 个首页商品与 BRAND_COUNT 个品牌团，时间都相对 now
    DealData(int count, LocalDateTime now) {
        this.now = now.withNano(0);
        LocalDateTime today = now.toLocalDate().atStartOfDay();
        for (int i = 0; i < count; i++) {
            // 每十个里有一个两小时后才开始
            LocalDateTime begin = i % 10 == 9 ? this.now.plusHours(2) : today.minusDays(i % 4);
            deals.add(deal(10001 + i, i, i % BRANDS.length, begin, begin.plusDays(7)));
        }
        for (int b = 0; b < BRAND_COUNT; b++) {
            brands.add(brand(b, today));
        }
    }

    static void routes() {
        StubServer.route("GET", RedPacketApi.HOST, "/api/v1/deals", DealData::dealList);
        // 中奖纪录（PHONE_NEAR_URL）：同样是商品列表
        StubServer.route("GET", RedPacketApi.HOST, "/api/v1/winningrecords", DealData::dealList);
        StubServer.route("GET", RedPacketApi.HOST, "/api/v1/brand/branddeals", DealData::brandList);
        StubServer.route("GET", RedPacketApi.HOST, "/api/v1/brand/getdealsbyid", DealData::brandDeals);
        StubServer.prefixRoute("GET", IMAGE_HOST, "/img/", DealData::image);
    }

    private Map<String, Object> deal(int id, int i, int brand, LocalDateTime begin, LocalDateTime end) {
        String sid = String.valueOf(id);
        String name = BRANDS[brand];
        String goods = GOODS[(i * 5 + 3) % GOODS.length];
        int listPrice = (39 + i * 37 % 260) * 100 - 10;
        int price = listPrice * (30 + i * 13 % 60) / 1000 * 10;
        String img = IMG + "deal/" + sid + "/";
        Map<String, Object> images = new LinkedHashMap<>();
        for (String size : DEAL_SIZES.keySet()) {
            images.put(size, img + size + ".png");
        }
        Map<String, Object> scores = new LinkedHashMap<>();
        for (int z = 0; z <= 5; z++) {
            scores.put("z" + z, price / 1000 * (z + 1));
        }
        String shopId = String.valueOf(brand + 1);
        Map<String, Object> shop = Json.obj("id", shopId, "click_url", "http://m.shop.example/shop/" + shopId,
                "name", name + "旗舰店", "pic_path", IMG + "shop/" + shopId + "/logo.png",
                "items_count", 20 + i * 11 % 300, "rate", "4." + (5 + i % 5),
                "credibility", Json.obj("area_name", AREAS[brand % AREAS.length], "offset", 1 + i % 5));
        Map<String, Object> d = Json.obj("id", sid, "zid", "z" + sid,
                "title", name + goods + " " + SPECS[i % SPECS.length], "short_title", name + goods,
                "price", price, "list_price", listPrice,
                "today", begin.toLocalDate().equals(now.toLocalDate()) ? 1 : 0,
                "begin_time", State.time(begin), "expire_time", State.time(end),
                "expire_status", end.isBefore(now) ? 1 : 0, "oos", i % 9 == 8 ? 1 : 0,
                "wap_url", "http://m.shop.example/deal/" + sid,
                // 商城商品是商城的 H5 页，淘宝商品是跳转（out）链接
                "deal_url", i % 5 == 0 ? "http://h5.shop.example/h5/shopdeal?id=" + sid : "http://out.garlavik.com/m/deal/" + sid,
                "origin_deal_url", "http://m.shop.example/deal/" + sid + "/origin",
                "detail_url", "http://h5.shop.example/h5/shopdeal?id=" + sid,
                "share_url", "http://m.shop.example/deal/" + sid + "?share=1",
                "url_name", "deal-" + sid, "showcase", "", "tao_tag_id", String.valueOf(1000 + i % 8),
                "recommender_id", "", "recommend_reason", name + "官方授权，限时特价",
                "hot_label", i % 3 == 0 ? "热卖" : "", "vip", 0,
                "baoyou", i % 2 == 0, "fanjifen", i % 4 == 1, "huiyuangou", false, "zhuanxiang", i % 5 == 2,
                "promotion", i % 6 == 0, "dealDescTopTip", "",
                "pic_width", 360, "pic_height", 360, "shop_type", i % 3 == 0 ? 1 : 0,
                "source_type", i % 5 == 0 ? "1" : "0", "sales_count", i * 97 % 3000,
                "deal_image", img + "big.png", "image_share", img + "small.png",
                "scores", scores, "image_url", images, "shop", shop);
        dealsById.put(sid, d);
        return d;
    }

    // 四种时间：今天开始、昨天开始、6 小时内结束（最后疯抢）、前天开始
    private Brand brand(int b, LocalDateTime today) {
        Brand brand = new Brand();
        switch (b % 4) {
            case 0:
                brand.begin = today;
                brand.end = today.plusDays(3);
                break;
            case 1:
                brand.begin = today.minusDays(1);
                brand.end = brand.begin.plusDays(3);
                break;
            case 2:
                brand.begin = today.minusDays(3);
                brand.end = now.plusHours(6).truncatedTo(ChronoUnit.HOURS);
                break;
            default:
                brand.begin = today.minusDays(2);
                brand.end = brand.begin.plusDays(5);
                break;
        }
        String id = String.valueOf(b + 1);
        int count = 3 + b * 7 % 26;
        float best = 10f;
        for (int j = 0; j < count; j++) {
            Map<String, Object> d = deal(200000 + (b + 1) * 100 + j, b * 3 + j, b % BRANDS.length, brand.begin, brand.end);
            brand.deals.add(d);
            best = Math.min(best, 10f * (Integer) d.get("price") / (Integer) d.get("list_price"));
        }
        // 与 Zhe800Util.getDiscount 一样去掉 ".0"
        String discount = String.format(Locale.ROOT, "%.1f", best).replace(".0", "");
        String name = BRANDS[b % BRANDS.length] + " " + THEMES[b / BRANDS.length % THEMES.length];
        brand.json = Json.obj("id", id, "name", name, "title", name + "限时抢购",
                "url_name", "brand-" + id, "page_title", name,
                "page_keywords", BRANDS[b % BRANDS.length] + "," + THEMES[b / BRANDS.length % THEMES.length],
                "page_description", name + "，全场" + discount + "折起",
                "logo_image", IMG + "brand/" + id + "/logo.png", "banner_image", IMG + "brand/" + id + "/banner.png",
                "description", name + "，共" + count + "款，" + discount + "折起",
                "discount", discount, "today", brand.begin.toLocalDate().equals(today.toLocalDate()) ? "1" : "0",
                "deal_counts", String.valueOf(count),
                "begin_time", State.time(brand.begin), "end_time", State.time(brand.end));
        return brand;
    }

    // tag：t 今日上新，yt 昨日上新，last 24 小时内结束，空为全部；已结束的不列
    private static boolean matches(Brand brand, String tag) {
        LocalDateTime current = LocalDateTime.now();
        LocalDate today = current.toLocalDate();
        if (!brand.end.isAfter(current)) {
            return false;
        }
        if ("t".equals(tag)) {
            return brand.begin.toLocalDate().equals(today);
        } else if ("yt".equals(tag)) {
            return brand.begin.toLocalDate().equals(today.minusDays(1));
        } else if ("last".equals(tag)) {
            return brand.end.isBefore(current.plusDays(1));
        }
        return true;
    }

    boolean hasDeal(String id) {
        return dealsById.containsKey(id);
    }

    private Brand findBrand(String id) {
        for (Brand b : brands) {
            if (b.json.get("id").equals(id)) {
                return b;
            }
        }
        return null;
    }

    // 列表应答 {"objects":[...],"meta":{"has_next":...}}
    private static Map<String, Object> envelope(Call call, List<?> all) {
        return Json.obj("objects", call.page(all), "meta", Json.obj("has_next", call.hasNext(all), "total", all.size()));
    }

    private static void dealList(Call call) throws IOException {
        call.json(200, envelope(call, StubServer.state.data.deals));
    }

    // 品牌团列表，每团带前 counts 个商品
    private static void brandList(Call call) throws IOException {
        int counts = call.getInt("counts", 2);
        List<Object> rows = new ArrayList<>();
        for (Brand b : StubServer.state.data.brands) {
            if (matches(b, call.get("tag"))) {
                Map<String, Object> row = new LinkedHashMap<>(b.json);
                row.put("deals", new ArrayList<>(b.deals.subList(0, Math.min(counts, b.deals.size()))));
                rows.add(row);
            }
        }
        call.json(200, envelope(call, rows));
    }

    private static void brandDeals(Call call) throws IOException {
        Brand brand = StubServer.state.data.findBrand(call.get("brand_id"));
        if (brand == null) {
            call.json(404, Json.obj("message", "品牌团不存在"));
            return;
        }
        call.json(200, envelope(call, brand.deals));
    }

    // /img/<deal|brand|shop>/<id>/<规格>.png，对象不存在时 404
    private static void image(Call call) throws IOException {
        String[] parts = call.path.split("/");
        int[] size = null;
        if (parts.length == 5 && parts[4].endsWith(".png")) {
            size = StubServer.state.data.imageSize(parts[2], parts[3], parts[4].substring(0, parts[4].length() - 4));
        }
        if (size == null) {
            call.json(404, Json.obj("message", "no image"));
            return;
        }
        int color = 0x404040 | ((parts[2] + parts[3]).hashCode() & 0xbfbfbf);
        call.send(200, "image/png", Png.make(size[0], size[1], color));
    }

    private int[] imageSize(String kind, String id, String variant) {
        if ("deal".equals(kind) && dealsById.containsKey(id) && DEAL_SIZES.containsKey(variant)) {
            int side = DEAL_SIZES.get(variant);
            return new int[]{side, side};
        } else if ("brand".equals(kind) && findBrand(id) != null) {
            if ("logo".equals(variant)) {
                return new int[]{160, 80};
            } else if ("banner".equals(variant)) {
                return new int[]{480, 180};
            }
        } else if ("shop".equals(kind) && "logo".equals(variant) && id.matches("\\d+")
                && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= BRANDS.length) {
            return new int[]{80, 80};
        }
        return null;
    }

    // 推送话题：今日上新的品牌团，时间窗即品牌团的起止（PushParser 读的字段）
    List<Object> pushTopics() {
        List<Object> topics = new ArrayList<>();
        for (Brand b : brands) {
            if (matches(b, "t")) {
                Map<String, Object> j = b.json;
                topics.add(Json.obj("type", "brands-list", "id", "brand-" + j.get("id"), "data", j.get("id"),
                        "title", "天天红包", "message", j.get("name") + "今日开抢，" + j.get("discount") + "折起",
                        "imgurl", j.get("logo_image"), "show_model", 1, "say", j.get("description"),
                        "push_image", j.get("banner_image"), "begin_time", j.get("begin_time"),
                        "end_time", j.get("end_time"), "datetime", j.get("begin_time")));
            }
        }
        return topics;
    }
}
