/*
 * Builds the pickers' static data once, when the class loads: kinds turns each String[][] row into
 * an MM_Kind, where the first element is the group name and the other elements become MM_Tree
 * entries. The lists are public, shared and mutable, so setting isSelect on an entry changes that
 * entry for every later picker that uses the same list.
 */
package com.dalrator.sdk.ui.module.miaomu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A group of a picker (kindName) with its entries (trees, MM_Tree), and the pickers' lists: the
 * goods categories, the regions with their cities, the districts with their business areas and
 * the units of goods.
 */
public class MM_Kind {

	public String kindName;

	/**
	 * Raw list; kinds() only puts MM_Tree objects into it.
	 */
	public List trees = new ArrayList();

	public static List LZClassifyData = kinds(new String[][] {
			{ "水果", "苹果", "香蕉", "柑橘", "葡萄" },
			{ "蔬菜", "叶菜", "根茎", "菌菇" },
			{ "粮油", "大米", "面粉", "食用油" },
			{ "肉禽蛋", "猪肉", "禽类", "蛋类" },
			{ "日用百货", "清洁", "纸品", "厨具" } });

	public static List LZRegionData = kinds(new String[][] {
			{ "北京市", "东城区", "西城区", "朝阳区", "海淀区" },
			{ "浙江省", "杭州市", "宁波市", "温州市" },
			{ "江苏省", "南京市", "苏州市", "无锡市" },
			{ "广东省", "广州市", "深圳市", "佛山市" } });

	public static List TwoLevelDistrictData = kinds(new String[][] {
			{ "西湖区", "文三路", "黄龙", "西溪" },
			{ "上城区", "湖滨", "南星" },
			{ "滨江区", "星光大道", "江南大道" } });

	/** The classes of goods and booths by their price level. */
	public static List<String> ChuchengClassifyData = new ArrayList<String>(Arrays.asList("高端", "中端", "大众"));

	public static List<String> danweiList = new ArrayList<String>(Arrays.asList("个", "斤", "公斤", "箱", "袋", "瓶", "件"));

	/**
	 * Each row is a group's name followed by its entries' names.
	 */
	static List kinds(String[][] rows) {
		List kinds = new ArrayList();
		for (String[] row : rows) {
			MM_Kind kind = new MM_Kind();
			kind.kindName = row[0];
			// Starting at 1 skips the group name, so a row with one element gives a group with no
			// entries.
			for (int i = 1; i < row.length; i++) {
				MM_Tree tree = new MM_Tree();
				tree.name = row[i];
				kind.trees.add(tree);
			}
			kinds.add(kind);
		}
		return kinds;
	}
}
