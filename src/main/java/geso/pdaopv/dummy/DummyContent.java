/*
 * Keeps the questions in a static list for display order and a static map for lookup by id.
 * addItem and removeAll keep both in step.
 */
package geso.pdaopv.dummy;

import geso.model.KhaoSatCauHoi;
import geso.model.KhaoSatThucHien;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The start-of-day questions shown by the list and detail screens, in order and by id. */
public class DummyContent {
	public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();
	public static Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

	/**
	 * If an id is added twice, the list holds both items while the map keeps only the later one.
	 */
	public static void addItem(DummyItem item) {
		ITEMS.add(item);
		ITEM_MAP.put(item.id, item);
	}

	public static void removeAll() {
		ITEMS.clear();
		ITEM_MAP.clear();
	}

	/**
	 * One question, with its label and the question that holds its answer. A question not yet
	 * answered gets an empty answer, which the detail screen shows and the save checks.
	 */
	public static class DummyItem {
		public String id;
		public String content;
		public KhaoSatCauHoi cauhoi;

		public DummyItem(String id, String content, KhaoSatCauHoi cauhoi) {
			this.id = id;
			this.content = content;
			this.cauhoi = cauhoi;
			// This makes sure every question carries a KhaoSatThucHien linked back to it, so code
			// that reads the answer never meets a null.
			if (cauhoi.getThuchien() == null) {
				KhaoSatThucHien t = new KhaoSatThucHien();
				t.setKsch(cauhoi);
				cauhoi.setThuchien(t);
			}
		}

		@Override
		public String toString() {
			// List adapters that display items through toString show the question's label.
			return content;
		}
	}
}
