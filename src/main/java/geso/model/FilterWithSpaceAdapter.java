/*
 * Keeps two lists: the ArrayAdapter's shown list, and all, a full copy that survives filtering.
 * clear and addAll update both lists. The filter rebuilds only the shown list from all, keeping
 * each item whose toString(), in lower case, contains the typed text in lower case. khList is only
 * stored here.
 */
package geso.model;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An auto-complete adapter that matches the typed text anywhere in an entry, not only at its start.
 * Entries start with a space, so typing " " lists them all and " a" finds each word starting with "a".
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {
	/** The customers behind the entries, in the same order (main screen only). */
	public List<KhachHang> khList;
	private final List<T> all = new ArrayList<T>();
	private Filter filter;

	public FilterWithSpaceAdapter(Context context, int resource, T[] items) {
		this(context, resource, Arrays.asList(items), null);
	}

	public FilterWithSpaceAdapter(Context context, int resource, List<T> items, List<KhachHang> khList) {
		// The shown list gets its own ArrayList. The list from Arrays.asList cannot shrink, so
		// clearing it during filtering would throw, and the caller's array is never touched.
		super(context, resource, new ArrayList<T>(items));
		all.addAll(items);
		this.khList = khList;
	}

	@Override
	public void clear() {
		super.clear();
		all.clear();
	}

	@Override
	public void addAll(Collection<? extends T> items) {
		super.addAll(items);
		all.addAll(items);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// A null constraint becomes "", which every item contains, so all items come
					// back.
					String key = constraint == null ? "" : constraint.toString().toLowerCase();
					List<T> kq = new ArrayList<T>();
					synchronized (all) {
						for (T t : all)
							if (t.toString().toLowerCase().contains(key))
								kq.add(t);
					}
					FilterResults results = new FilterResults();
					results.values = kq;
					results.count = kq.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Notification is switched off so that clear and addAll do not each redraw.
					// The single notifyDataSetChanged after them also sets notify-on-change back
					// to true.
					setNotifyOnChange(false);
					// The super versions are called so that only the shown list changes; the
					// overridden clear and addAll would also empty or grow all.
					FilterWithSpaceAdapter.super.clear();
					FilterWithSpaceAdapter.super.addAll((List<T>) results.values);
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
