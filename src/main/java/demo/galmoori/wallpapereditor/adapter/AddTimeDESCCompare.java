/*
 * Orders ItemMyImages newest first: larger addTime sorts earlier, and equal times compare as 0, so
 * a stable sort keeps their order.
 */
package demo.galmoori.wallpapereditor.adapter;

import demo.galmoori.wallpapereditor.listitem.ItemMyImages;

import java.util.Comparator;

class AddTimeDESCCompare implements Comparator<ItemMyImages>{
	@Override
	public int compare(ItemMyImages item1, ItemMyImages item2) {
		return item1.addTime > item2.addTime ? -1 :  item1.addTime < item2.addTime  ? 1:0;
	}
}
