// Stand-in for the app's REST server (see RestStandIn): the catalogue (categories, goods models,
// picture templates) and the business's own devices.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DeviceApi {

    private DeviceApi() {
    }

    static void register(RestStandIn s) {
        State st = s.state;

        s.route("GET", "/category/list", true, r -> st.categories);
        s.route("POST", "/app/v1/goods/forBusiness", true, r -> {
            String cid = r.need("cid", "请选择设备分类");
            if (st.city(r.need("cityCode", "请选择城市")) == null) {
                throw ApiError.fail("该城市暂未开通服务");
            }
            JsonArray out = new JsonArray();
            for (State.GoodsModel m : st.models.values()) {
                String parent = st.categoryParents.get(m.cid);
                if (cid.equals(m.cid) || cid.equals(parent)) {
                    out.add(Json.obj("attrs", State.attrTexts(m), "goodsId", m.goodsId, "goodsImgUrl", m.img,
                            "goodsModel", m.goodsModel, "parentCategoryId", m.cid,
                            "parentName", st.categoryNames.get(m.cid)));
                }
            }
            return out;
        });
        s.route("POST", "/goods/real/picture/template", true, r -> {
            st.model(r.need("goodsId", "请选择设备型号"));
            JsonArray out = new JsonArray();
            for (JsonElement e : st.pictureTemplates) {
                JsonObject t = e.getAsJsonObject();
                out.add(Json.obj("templateDetailId", Json.str(t, "templateDetailId"),
                        "templateName", Json.str(t, "templateName"),
                        "samplePictureUrls", t.get("samplePictureUrls"), "hasUploaded", false));
            }
            return out;
        });
        s.route("POST", "/app/v1/goods/business/add", true, r -> {
            State.GoodsModel m = st.model(r.need("goodsId", "请选择设备型号"));
            String lat = r.need("lat", "请开启定位");
            String lng = r.need("lng", "请开启定位");
            State.Device d = new State.Device();
            JsonElement templates = r.json().get("deviceTemplates");
            if (templates != null && templates.isJsonArray()) {
                for (JsonElement e : templates.getAsJsonArray()) {
                    JsonObject t = e.getAsJsonObject();
                    String id = Json.str(t, "templateDetailId");
                    if (templateName(st, id) == null) {
                        throw ApiError.fail("图片模板不存在");
                    }
                    List<String> urls = new ArrayList<>();
                    for (JsonElement u : t.getAsJsonArray("imgUrls")) {
                        urls.add(u.getAsString());
                    }
                    d.pictures.put(id, urls);
                }
            }
            d.realGoodsId = st.nextId("r");
            d.ownerId = r.member.userId;
            d.goodsId = m.goodsId;
            d.remark = r.str("remark");
            d.lat = lat;
            d.lng = lng;
            d.cityCode = st.nearestCity(lat, lng).code;
            d.latestLocation = AccountApi.place(st, lat, lng);
            d.createTime = System.currentTimeMillis();
            st.devices.put(d.realGoodsId, d);
            return null;
        });
        s.route("POST", "/goods/real/list", true, r -> {
            int type = r.integer("type", 0);
            List<JsonObject> all = new ArrayList<>();
            for (State.Device d : st.devices.values()) {
                if (d.ownerId.equals(r.member.userId) && (type != 1 || d.status == State.APPROVED)) {
                    State.GoodsModel m = st.models.get(d.goodsId);
                    all.add(0, Json.obj("goodsModel", m.goodsModel, "name", st.categoryNames.get(m.cid),
                            "realGoodsId", d.realGoodsId, "goodsId", d.goodsId, "status", d.status,
                            "statusDesc", statusDesc(d), "url", picture(d, m),
                            "cityName", st.city(d.cityCode).name));
                }
            }
            int size = r.pageSize(10);
            return Json.obj("records", Json.arr(State.page(all, r.page(), size)), "current", r.page(),
                    "pages", State.pages(all.size(), size));
        });
        s.route("GET", "/goods/real/detail/{realGoodsId}", true, r -> {
            State.Device d = own(st, r, r.vars.get("realGoodsId"));
            State.GoodsModel m = st.models.get(d.goodsId);
            JsonArray templates = new JsonArray();
            for (Map.Entry<String, List<String>> p : d.pictures.entrySet()) {
                templates.add(Json.obj("imgUrls", p.getValue(), "title", templateName(st, p.getKey())));
            }
            return Json.obj("realGoodsId", d.realGoodsId, "goodsModel", m.goodsModel, "brand", m.brand,
                    "name", st.categoryNames.get(m.cid), "status", d.status, "statusDesc", statusDesc(d),
                    "url", picture(d, m), "templates", templates, "attrs", State.attrTexts(m),
                    "priceDesc", State.priceDesc(m), "spanPriceDesc", State.spanPriceDesc(m),
                    "monthPriceDesc", State.monthPriceDesc(m), "valuationMethod", m.valuationMethod,
                    "quantity", m.valuationMethod == 3 ? 1 : null);
        });
        s.route("POST", "/goods/real/get", true, r -> {
            State.Device mine = null;
            for (State.Device d : st.devices.values()) {
                if (d.ownerId.equals(r.member.userId) && (mine == null || d.status == State.APPROVED)) {
                    mine = d;
                }
            }
            if (mine == null) {
                return null;
            }
            State.GoodsModel m = st.models.get(mine.goodsId);
            JsonArray attrs = new JsonArray();
            for (String[] a : m.attrs) {
                JsonArray values = new JsonArray();
                values.add(Json.obj("attrValue", a[1]));
                attrs.add(Json.obj("attrTitle", a[0], "attrUnit", a[2] == null ? "" : a[2], "attrValueList", values));
            }
            return Json.obj("realGoodsId", mine.realGoodsId, "attrList", attrs,
                    "mechanicalType", st.categoryNames.get(m.cid), "unitType", m.goodsModel,
                    "realGoodsImgUrl", picture(mine, m), "operatorImageUrl", "", "unitBrand", m.brand,
                    "latestLocation", mine.latestLocation, "realGoodsImgMap", mine.pictures);
        });
        s.route("POST", "/goods/real/delete", true, r -> {
            State.Device d = own(st, r, r.need("realGoodsId", "请选择设备"));
            st.devices.remove(d.realGoodsId);
            return null;
        });
        s.route("GET", "/app/v1/goods/business/forOrder", true, r -> goodsBean(st.model(r.query.get("goodsId")), null));
    }

    /** GoodsBean: the goods an order is for, with its price texts. */
    static JsonObject goodsBean(State.GoodsModel m, String quantityDesc) {
        return Json.obj("goodsId", m.goodsId, "goodsImgUrl", m.img, "attrs", State.attrTexts(m),
                "priceDesc", State.priceDesc(m), "spanPriceDesc", State.spanPriceDesc(m),
                "monthPriceDesc", State.monthPriceDesc(m), "quantityDesc", quantityDesc);
    }

    private static State.Device own(State st, Req r, String realGoodsId) {
        State.Device d = st.devices.get(realGoodsId);
        if (d == null || !d.ownerId.equals(r.member.userId)) {
            throw ApiError.fail("设备不存在");
        }
        return d;
    }

    private static String statusDesc(State.Device d) {
        return d.status == State.APPROVED ? "审核通过" : d.status == State.REJECTED ? "审核未通过" : "审核中";
    }

    private static String picture(State.Device d, State.GoodsModel m) {
        for (List<String> urls : d.pictures.values()) {
            if (!urls.isEmpty()) {
                return urls.get(0);
            }
        }
        return m.img;
    }

    private static String templateName(State st, String id) {
        for (JsonElement e : st.pictureTemplates) {
            if (Json.str(e.getAsJsonObject(), "templateDetailId").equals(id)) {
                return Json.str(e.getAsJsonObject(), "templateName");
            }
        }
        return null;
    }
}
