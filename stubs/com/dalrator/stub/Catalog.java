// Stand-in for the app's server: a small replacement written for tests and runs (one tenant's booths, products and collections).
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {
	static final int BOOTH_PAGE_SIZE = 5;
	static final int PRODUCT_PAGE_SIZE = 25;
	private static final Pattern IDS = Pattern.compile("([a-zA-Z]+)Ids=\\[([0-9,\\s]*)\\]");

	/** A random page past the last (the lines list asks for one among a thousand) wraps round onto the booths' pages. */
	boolean wrapBoothPages;
	private final Map<String, JSONObject> booths = new LinkedHashMap<>();
	private final Map<Long, JSONObject> products = new LinkedHashMap<>();
	// user (the phone of the session) -> key -> value
	private final Map<String, Map<String, String>> collections = new HashMap<>();

	Catalog(JSONArray boothSeed, JSONArray productSeed) {
		for (int i = 0; boothSeed != null && i < boothSeed.size(); i++) {
			JSONObject b = boothSeed.getJSONObject(i);
			booths.put(b.getString("id"), b);
		}
		for (int i = 0; productSeed != null && i < productSeed.size(); i++) {
			JSONObject p = productSeed.getJSONObject(i);
			products.put(p.getLongValue("id"), p);
		}
	}

	/** The catalog operations of /zapp/isupdate: 4 booths, 5 category names, 6 a category, 7 products. */
	synchronized JSONObject read(JSONObject req) {
		long op = Tenant.toLong(req.get("operation"), 0);
		String filter = req.getString("filter") == null ? "" : req.getString("filter");
		JSONObject out = new JSONObject();
		if (op == 4) {
			List<JSONObject> found = new ArrayList<>();
			// a booth by its id: asked with trim, or by a parentId without a filter (a booth page)
			if (req.get("filter") == null && (req.containsKey("trim") || booths.containsKey(String.valueOf(req.get("parentId"))))) {
				JSONObject b = booths.get(String.valueOf(req.get("parentId")));
				if (b != null)
					found.add(b);
			} else {
				found = matchBooths(filter);
				sortByDistance(found, req);
				JSONObject paging = req;
				if (wrapBoothPages && !found.isEmpty()) {
					paging = new JSONObject(req);
					paging.put("page", (Math.max(1, Tenant.toLong(req.get("page"), 1)) - 1) % ((found.size() + BOOTH_PAGE_SIZE - 1) / BOOTH_PAGE_SIZE) + 1);
				}
				found = page(found, paging, BOOTH_PAGE_SIZE);
			}
			JSONArray options = new JSONArray();
			for (JSONObject b : found)
				options.add(boothView(b));
			out.put("options", options);
		} else if (op == 5) {
			List<String> boothIds = ids(filter, "booth");
			List<String> categoryIds = ids(filter, "category");
			JSONArray option9 = new JSONArray();
			for (String id : boothIds) {
				JSONObject b = booths.get(id);
				if (b != null)
					for (Object c : b.getJSONArray("categories"))
						option9.add(c);
			}
			out.put("option9", option9);
			if (!categoryIds.isEmpty())
				out.put("options", productsWhere(p -> categoryIds.contains(p.getString("categoryId"))));
		} else if (op == 7) {
			List<JSONObject> found;
			// a product by its id; with a filter the parentId is only the asking screen's
			if (req.get("parentId") != null && filter.isEmpty()) {
				found = new ArrayList<>();
				JSONObject p = products.get(Tenant.toLong(req.get("parentId"), -1));
				if (p != null)
					found.add(p);
			} else {
				found = matchProducts(filter);
				sortProducts(found, req.getString("sortWith"));
				found = page(found, req, (int) Tenant.toLong(req.get("pageSize"), PRODUCT_PAGE_SIZE));
			}
			out.put("options", new JSONArray(new ArrayList<Object>(found)));
		} else if (op == 6) {
			// the category parentId names, with its products
			String id = String.valueOf(req.get("parentId"));
			JSONArray options = new JSONArray();
			for (JSONObject b : booths.values())
				for (Object c : b.getJSONArray("categories"))
					if (id.equals(((JSONObject) c).getString("id"))) {
						JSONObject cat = new JSONObject(new LinkedHashMap<>((JSONObject) c));
						cat.put("allProducts", productsWhere(p -> id.equals(p.getString("categoryId"))));
						options.add(cat);
					}
			out.put("options", options);
		}
		return out;
	}

	/** /zapp/search: booths within the radius (metres) of the position, nearest first, paged. */
	synchronized JSONArray search(JSONObject req) {
		List<JSONObject> found = within(matchBooths(req.getString("keywords") == null ? "" : req.getString("keywords")), req);
		JSONArray out = new JSONArray();
		for (JSONObject b : page(found, req, BOOTH_PAGE_SIZE))
			out.add(boothView(b));
		return out;
	}

	/** The user's collections after applying the posted entries (none posted: a plain read). */
	synchronized JSONArray collections(String user, JSONArray entries) {
		Map<String, String> mine = collections.computeIfAbsent(user, k -> new LinkedHashMap<>());
		for (int i = 0; entries != null && i < entries.size(); i++) {
			JSONObject e = entries.getJSONObject(i);
			if ("delete".equals(e.getString("operation")))
				mine.remove(e.getString("key"));
			else
				mine.put(e.getString("key"), e.getString("value") == null ? "" : e.getString("value"));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, String> e : mine.entrySet()) {
			JSONObject o = new JSONObject();
			o.put("key", e.getKey());
			o.put("value", e.getValue());
			out.add(o);
		}
		return out;
	}

	synchronized String collection(String user, String key) {
		Map<String, String> mine = collections.get(user);
		return mine == null ? null : mine.get(key);
	}

	synchronized void addBooth(JSONObject booth) {
		booths.put(booth.getString("id"), booth);
	}

	synchronized void addProduct(JSONObject product) {
		products.put(product.getLongValue("id"), product);
	}

	/** The stored product itself (changes to it stay), or null. */
	synchronized JSONObject stored(long id) {
		return products.get(id);
	}

	synchronized void removeProduct(long id) {
		products.remove(id);
	}

	/** Takes the number off the product's stock (the seats of a trip). */
	synchronized void takeStock(long id, int number) {
		JSONObject inventory = products.get(id).getJSONObject("inventory");
		inventory.put("quantity", inventory.getIntValue("quantity") - number);
		if (inventory.getJSONObject("defaultInventory") != null)
			inventory.getJSONObject("defaultInventory").put("quantity", inventory.get("quantity"));
	}

	/** The id of the booth that holds the category, or null. */
	synchronized String boothOfCategory(String categoryId) {
		for (JSONObject b : booths.values())
			for (Object c : b.getJSONArray("categories"))
				if (((JSONObject) c).getString("id").equals(categoryId))
					return b.getString("id");
		return null;
	}

	/** A new category of the name in the booth; its id. */
	synchronized long addCategory(String boothId, String name) {
		JSONObject named = new JSONObject();
		named.put("name", name);
		return Tenant.toLong(category(booths.get(boothId), named, null), 0);
	}

	/** A booth as the lists send it, or null. */
	synchronized JSONObject booth(String id) {
		JSONObject b = booths.get(id);
		return b == null ? null : boothView(b);
	}

	/**
	 * Creates (no id) or changes a booth from the fields a release form posts: its texts, its first
	 * address and, when a picture is given, its first picture. The booth's id.
	 */
	synchronized String saveBooth(String id, JSONObject req, String picture) {
		JSONObject b = id == null ? null : booths.get(id);
		if (b == null) {
			b = new JSONObject(new LinkedHashMap<>());
			b.put("id", id != null ? id : String.valueOf(nextId(booths.keySet())));
			b.put("images", new JSONArray());
			b.put("addresses", new JSONArray());
			b.put("categories", new JSONArray());
			booths.put(b.getString("id"), b);
		}
		b.put("name", req.getString("name"));
		for (String f : new String[] { "description", "priority", "metaKeywords", "registry" })
			if (req.containsKey(f))
				b.put(f, req.get(f));
		if (req.containsKey("label"))
			b.put("lable", req.getString("label"));
		JSONObject address = new JSONObject(new LinkedHashMap<>());
		for (String f : ADDRESS_FIELDS)
			address.put(f, req.get(f) == null ? "" : String.valueOf(req.get(f)));
		putFirst(b.getJSONArray("addresses"), address);
		if (picture != null)
			putFirst(b.getJSONArray("images"), picture);
		return b.getString("id");
	}

	/** The categories of the booths. */
	synchronized JSONArray categories(List<String> boothIds) {
		JSONArray out = new JSONArray();
		for (String id : boothIds)
			if (booths.containsKey(id))
				out.addAll(booths.get(id).getJSONArray("categories"));
		return out;
	}

	/**
	 * Puts the picture (kept only then) in place of picture sid of one of the booths or of their
	 * products; their pictures, null when none has sid.
	 */
	synchronized JSONArray replacePicture(List<String> boothIds, String sid, Supplier<String> picture) {
		List<JSONObject> owners = new ArrayList<>();
		for (String id : boothIds)
			if (booths.containsKey(id))
				owners.add(booths.get(id));
		for (JSONObject p : products.values())
			if (boothIds.contains(p.getString("boothId")))
				owners.add(p);
		for (JSONObject o : owners) {
			JSONArray images = o.getJSONArray("images");
			int i = images == null ? -1 : images.indexOf(sid);
			if (i >= 0) {
				images.set(i, picture.get());
				return images;
			}
		}
		return null;
	}

	/** The booth of a stored product, null when there is no such product. */
	synchronized String boothOf(long productId) {
		JSONObject p = products.get(productId);
		return p == null ? null : p.getString("boothId");
	}

	/**
	 * Creates (no pid) or changes a product of a booth from what a release form posts: in the
	 * booth's category of the name (made when the booth has none of it), with its price, stock,
	 * texts and the variants of attrList, one per attribute set of the tenant's; the pictures
	 * (kept only then) become its pictures when it has none. The product as the lists send it.
	 */
	synchronized JSONObject saveProduct(String boothId, Long pid, JSONObject req, Supplier<List<String>> pictures,
			JSONArray attributeSets) {
		JSONObject p = pid == null ? null : products.get(pid);
		JSONObject booth = booths.get(boothId);
		if (booth == null || (pid != null && p == null))
			throw new IllegalArgumentException("商品或商家不存在");
		String name = req.getString("name");
		if (name == null || name.isBlank())
			throw new IllegalArgumentException("请输入商品名");
		BigDecimal price = decimal(req.get("price"), "销售价有误");
		JSONArray posted = req.getJSONArray("attrList");
		List<JSONObject> variants = new ArrayList<>();
		for (int i = 0; posted != null && i < posted.size(); i++)
			variants.add(variant(posted.getJSONObject(i), attributeSets));
		String categoryId = category(booth, req.get("categoryId"), p);
		if (p == null) {
			p = new JSONObject(new LinkedHashMap<>());
			p.put("id", nextId(products.keySet()));
			p.put("images", new JSONArray());
			p.put("inventory", new JSONObject(new LinkedHashMap<>()));
			products.put(p.getLongValue("id"), p);
		}
		p.put("boothId", boothId);
		p.put("categoryId", categoryId);
		p.put("name", name.trim());
		p.put("sellPrice", price);
		for (String f : PRODUCT_FIELDS)
			if (req.containsKey(f))
				p.put(f, req.get(f));
		p.put("eDelivery", "yes".equals(req.getString("eDelivery")) ? 0 : 1);
		JSONObject inventory = p.getJSONObject("inventory");
		inventory.put("quantity", (int) Tenant.toLong(req.get("quantity"), 0));
		JSONObject defaultInventory = new JSONObject(new LinkedHashMap<>());
		defaultInventory.put("quantity", inventory.get("quantity"));
		defaultInventory.put("quantityUnit", req.getString("quantityUnit") == null ? "" : req.getString("quantityUnit"));
		inventory.put("defaultInventory", defaultInventory);
		JSONArray stored = inventory.getJSONArray("attributesList");
		if (stored == null)
			inventory.put("attributesList", stored = new JSONArray());
		for (int i = 0; i < variants.size(); i++) {
			JSONObject v = variants.get(i), old = null;
			if ("yes".equals(posted.getJSONObject(i).getString("updateFirstFound")))
				for (int j = 0; old == null && j < stored.size(); j++)
					if (stored.getJSONObject(j).getLongValue("attrSetId") == v.getLongValue("attrSetId"))
						old = stored.getJSONObject(j);
			v.put("valueSetId", old != null ? old.getIntValue("valueSetId") : nextValueSetId());
			if (old != null)
				stored.set(stored.indexOf(old), v);
			else
				stored.add(v);
		}
		if (p.getJSONArray("images").isEmpty())
			p.getJSONArray("images").addAll(pictures.get());
		return listed(p);
	}

	private static final String[] ADDRESS_FIELDS = { "firstname", "lastname", "contactTelephone", "province", "city",
			"streetAddress", "streetAddress2", "latitude", "longitude" };
	private static final String[] PRODUCT_FIELDS = { "description", "shortDescription", "brand", "sku", "priority",
			"weight", "shipping", "minPrice", "maxPrice", "metaDescription", "metaKeywords", "startDate", "endDate",
			"latitude", "longitude", "city", "region", "country", "registry", "spotLayout", "specialPrice",
			"specialPriceFrom", "specialPriceTo" };

	private static void putFirst(JSONArray list, Object value) {
		if (list.isEmpty())
			list.add(value);
		else
			list.set(0, value);
	}

	// the id of the booth's category that the posted categoryId names ({name} or an id); a category
	// of a new name is made; none named keeps the product's
	private String category(JSONObject booth, Object posted, JSONObject product) {
		JSONArray categories = booth.getJSONArray("categories");
		String name = posted instanceof JSONObject ? ((JSONObject) posted).getString("name") : null;
		for (Object c : categories) {
			JSONObject cat = (JSONObject) c;
			if (name != null ? name.trim().equals(cat.getString("name")) : cat.getString("id").equals(String.valueOf(posted)))
				return cat.getString("id");
		}
		if (name != null && !name.isBlank()) {
			long id = 1;
			for (JSONObject b : booths.values())
				for (Object c : b.getJSONArray("categories"))
					id = Math.max(id, ((JSONObject) c).getLongValue("id") + 1);
			JSONObject cat = new JSONObject(new LinkedHashMap<>());
			cat.put("id", id);
			cat.put("name", name.trim());
			categories.add(cat);
			return String.valueOf(id);
		}
		if (product != null && (posted == null || posted instanceof JSONObject))
			return product.getString("categoryId");
		throw new IllegalArgumentException("请选择商品归类");
	}

	// a posted attrList entry as a stored variant: the set's attributes with the posted values
	private static JSONObject variant(JSONObject posted, JSONArray attributeSets) {
		JSONObject set = null;
		for (int i = 0; attributeSets != null && i < attributeSets.size(); i++)
			if (attributeSets.getJSONObject(i).getLongValue("setid") == Tenant.toLong(posted.get("attrSetId"), -1))
				set = attributeSets.getJSONObject(i);
		if (set == null)
			throw new IllegalArgumentException("没有属性集 " + posted.get("attrSetId"));
		JSONObject values = posted.getJSONObject("attr") == null ? new JSONObject() : posted.getJSONObject("attr");
		JSONArray attributes = new JSONArray();
		for (String key : values.keySet()) {
			JSONObject attr = null;
			for (Object a : set.getJSONArray("pool"))
				if (String.valueOf(((JSONObject) a).get("id")).equals(key))
					attr = (JSONObject) a;
			if (attr == null)
				throw new IllegalArgumentException("属性集 " + set.get("setid") + " 没有属性 " + key);
			JSONObject a = new JSONObject(new LinkedHashMap<>());
			a.put("attrId", attr.get("id"));
			a.put("attrCode", attr.getString("code"));
			a.put("valueName", attr.getString("code"));
			a.put("name", attr.getString("name") == null ? attr.getString("code") : attr.getString("name"));
			a.put("type", attr.getString("type") == null ? "" : attr.getString("type"));
			a.put("value", "60".equals(a.getString("type")) ? decimal(values.get(key), "价格有误").toPlainString() : values.getString(key));
			attributes.add(a);
		}
		JSONObject v = new JSONObject(new LinkedHashMap<>());
		v.put("attrSetId", set.get("setid"));
		v.put("quantity", (int) Tenant.toLong(posted.get("quantity"), 0));
		v.put("attributeList", attributes);
		return v;
	}

	private int nextValueSetId() {
		int id = 1;
		for (JSONObject p : products.values()) {
			JSONObject inventory = p.getJSONObject("inventory");
			JSONArray list = inventory == null ? null : inventory.getJSONArray("attributesList");
			for (int i = 0; list != null && i < list.size(); i++)
				id = Math.max(id, list.getJSONObject(i).getIntValue("valueSetId") + 1);
		}
		return id;
	}

	private static long nextId(java.util.Collection<?> ids) {
		long id = 1;
		for (Object o : ids)
			id = Math.max(id, Tenant.toLong(o, 0) + 1);
		return id;
	}

	private static BigDecimal decimal(Object v, String message) {
		try {
			BigDecimal d = new BigDecimal(String.valueOf(v).trim());
			if (d.signum() < 0)
				throw new IllegalArgumentException(message);
			return d;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(message);
		}
	}

	// booths named by boothIds or categoryIds, else those matching every ';'-separated keyword
	private List<JSONObject> matchBooths(String filter) {
		List<String> boothIds = ids(filter, "booth");
		List<String> categoryIds = ids(filter, "category");
		String words = IDS.matcher(filter).replaceAll("");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject b : booths.values()) {
			if (filter.contains("boothIds=") && !boothIds.contains(b.getString("id")))
				continue;
			if (filter.contains("categoryIds=") && b.getJSONArray("categories").stream()
					.noneMatch(c -> categoryIds.contains(((JSONObject) c).getString("id"))))
				continue;
			if (matches(boothText(b), words))
				found.add(b);
		}
		return found;
	}

	private List<JSONObject> matchProducts(String filter) {
		List<String> productIds = ids(filter, "product");
		List<String> categoryIds = ids(filter, "category");
		List<String> boothIds = ids(filter, "booth");
		String words = IDS.matcher(filter).replaceAll("");
		return productsWhere(p -> (!filter.contains("productIds=") || productIds.contains(p.getString("id")))
				&& (!filter.contains("categoryIds=") || categoryIds.contains(p.getString("categoryId")))
				&& (!filter.contains("boothIds=") || boothIds.contains(p.getString("boothId")))
				&& matches(productText(p) + " " + categoryName(p), words));
	}

	private static String productText(JSONObject p) {
		StringBuilder sb = new StringBuilder();
		for (String f : new String[] { "name", "description", "shortDescription", "brand", "metaKeywords" })
			if (p.getString(f) != null)
				sb.append(p.getString(f)).append(' ');
		return sb.toString();
	}

	/** The products (as the lists send them) that pass the test. */
	synchronized List<JSONObject> products(java.util.function.Predicate<JSONObject> test) {
		return productsWhere(test);
	}

	private List<JSONObject> productsWhere(java.util.function.Predicate<JSONObject> test) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject p : products.values())
			if (test.test(p))
				found.add(listed(p));
		return found;
	}

	// a product as the lists send it, with the products of its booth and specification whose models
	// its REAL_RELATED names
	private JSONObject listed(JSONObject p) {
		JSONObject v = productView(p);
		JSONObject b = booths.get(p.getString("boothId"));
		v.put("boothName", b == null ? "" : b.getString("name"));
		String related = registry(p, "REAL_RELATED");
		if (!related.isEmpty()) {
			List<String> models = List.of(related.replace('，', ',').split(","));
			List<JSONObject> set = new ArrayList<>();
			for (JSONObject r : products.values())
				if (r.getString("boothId").equals(p.getString("boothId")) && models.contains(registry(r, "MODEL"))
						&& registry(r, "SPECIFICATION").equals(registry(p, "SPECIFICATION")))
					set.add(productView(r));
			v.put("relatedProductSet", set);
		}
		return v;
	}

	private static String registry(JSONObject p, String key) {
		JSONObject properties = p.getJSONObject("registry") == null ? null : p.getJSONObject("registry").getJSONObject("properties");
		JSONObject property = properties == null ? null : properties.getJSONObject(key);
		return property == null ? "" : property.getString("value");
	}

	private static boolean matches(String text, String words) {
		for (String w : words.split("[;&]")) {
			w = w.trim();
			if (!w.isEmpty() && !"Booth".equals(w) && !text.contains(w))
				return false;
		}
		return true;
	}

	private String boothText(JSONObject b) {
		StringBuilder sb = new StringBuilder();
		sb.append(b.getString("name")).append(' ').append(b.getString("description")).append(' ').append(b.getString("lable"));
		for (Object c : b.getJSONArray("categories"))
			sb.append(' ').append(((JSONObject) c).getString("name"));
		for (Object a : b.getJSONArray("addresses"))
			sb.append(' ').append(((JSONObject) a).getString("province")).append(((JSONObject) a).getString("city"))
					.append(((JSONObject) a).getString("streetAddress"));
		return sb.toString();
	}

	private String categoryName(JSONObject p) {
		JSONObject b = booths.get(p.getString("boothId"));
		if (b != null)
			for (Object c : b.getJSONArray("categories"))
				if (((JSONObject) c).getString("id").equals(p.getString("categoryId")))
					return ((JSONObject) c).getString("name");
		return "";
	}

	private JSONObject boothView(JSONObject b) {
		JSONObject o = new JSONObject(new LinkedHashMap<>(b));
		o.put("cloudProducts", productsWhere(p -> b.getString("id").equals(p.getString("boothId"))));
		// the booth's hot category comes with its products
		JSONArray categories = new JSONArray();
		for (Object c : b.getJSONArray("categories")) {
			JSONObject category = new JSONObject(new LinkedHashMap<>((JSONObject) c));
			String id = category.getString("id");
			if (id.equals(b.getString("hotCategoryId")))
				category.put("allProducts", productsWhere(p -> id.equals(p.getString("categoryId")) && b.getString("id").equals(p.getString("boothId"))));
			categories.add(category);
		}
		o.put("categories", categories);
		// the properties a release form posted (registry) as the lists send them
		JSONObject posted = b.getJSONObject("registry") == null ? null : b.getJSONObject("registry").getJSONObject("properties");
		if (posted != null) {
			JSONArray properties = new JSONArray();
			for (String code : posted.keySet()) {
				JSONObject a = new JSONObject(new LinkedHashMap<>());
				a.put("attrCode", code);
				a.put("value", posted.getJSONObject(code).getString("value"));
				properties.add(a);
			}
			o.put("properties", properties);
		}
		return o;
	}

	private static JSONObject productView(JSONObject p) {
		JSONObject o = new JSONObject(new LinkedHashMap<>(p));
		o.put("cloudBoothId", p.get("boothId"));
		o.putIfAbsent("shortDescription", p.getString("description"));
		JSONObject price = new JSONObject();
		price.put("price", p.get("sellPrice"));
		price.put("manufacturerRetailPrice", p.get("showPrice"));
		JSONObject pricing = new JSONObject();
		pricing.put("defaultPrice", price);
		if (p.containsKey("minPrice")) {
			pricing.put("minimumPrice", p.get("minPrice"));
			pricing.put("maximumPrice", p.get("maxPrice"));
		}
		o.put("pricing", pricing);
		return o;
	}

	private static List<String> ids(String filter, String kind) {
		List<String> out = new ArrayList<>();
		Matcher m = IDS.matcher(filter);
		while (m.find())
			if (m.group(1).equals(kind))
				for (String id : m.group(2).split(","))
					if (!id.isBlank())
						out.add(id.trim());
		return out;
	}

	static <T> List<T> page(List<T> all, JSONObject req, int size) {
		int page = (int) Math.max(1, Tenant.toLong(req.get("page"), 1));
		int from = Math.min(all.size(), (page - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static void sortProducts(List<JSONObject> list, String sortWith) {
		if ("price_asc".equals(sortWith))
			list.sort(Comparator.comparingDouble(p -> p.getDoubleValue("sellPrice")));
		else if ("price_desc".equals(sortWith))
			list.sort(Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("sellPrice")).reversed());
	}

	/** The places (booths, users: by their first address) within the posted radius (metres) of the posted position, nearest first. */
	static List<JSONObject> within(List<JSONObject> places, JSONObject req) {
		double radius = Tenant.toLong(req.get("radius"), 0);
		Double lat = number(req.get("latitude")), lon = number(req.get("longitude"));
		if (radius > 0 && lat != null && lon != null)
			places.removeIf(b -> distance(b, lat, lon) > radius);
		sortByDistance(places, req);
		return places;
	}

	private static void sortByDistance(List<JSONObject> list, JSONObject req) {
		Double lat = number(req.get("latitude")), lon = number(req.get("longitude"));
		if (lat != null && lon != null)
			list.sort(Comparator.comparingDouble(b -> distance(b, lat, lon)));
	}

	private static double distance(JSONObject booth, double lat, double lon) {
		JSONArray addresses = booth.getJSONArray("addresses");
		if (addresses == null || addresses.isEmpty())
			return Double.MAX_VALUE;
		JSONObject a = addresses.getJSONObject(0);
		Double lat2 = number(a.get("latitude")), lon2 = number(a.get("longitude"));
		if (lat2 == null || lon2 == null)
			return Double.MAX_VALUE;
		return metres(lat, lon, lat2, lon2);
	}

	/** The distance in metres between two positions. */
	static double metres(double lat, double lon, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static Double number(Object v) {
		try {
			return v == null || v.toString().isBlank() ? null : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
