/*
 * Merges titled child adapters into one ListView sequence, in the order addSection was called.
 * Every position-based call goes through findSection to split a flat position into a section and a
 * row. Headers are built here from headerLayout, and rows are handed to their own adapter. Counts
 * and view types are recomputed from the children on each call, never cached.
 */
package com.zendatro.passwordmanager.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned list: each section is a header row with its title, followed by the rows of its adapter.
 */
public class ListAdapter extends BaseAdapter
{
	private static final int TYPE_HEADER = 0;

	private LayoutInflater inflater;
	private int headerLayout;
	private List<String> titles = new ArrayList<String>();
	private List<Adapter> sections = new ArrayList<Adapter>();

	public ListAdapter(Context context, int headerLayout)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.headerLayout = headerLayout;
	}

	public void addSection(String title, Adapter adapter)
	{
		titles.add(title);
		sections.add(adapter);
	}

	@Override
	public int getCount()
	{
		int count = 0;
		for (Adapter adapter : sections)
			count += adapter.getCount() + 1;
		// Each section adds its rows plus one header, so sections of 2 and 3 rows give 7; a
		// section with no rows still shows its header.
		return count;
	}

	// Finds the section of a position: returns its index and sets offset[0] to the row within it (-1 for its header)
	private int findSection(int position, int[] offset)
	{
		for (int i = 0; i < sections.size(); i++)
		{
			int size = sections.get(i).getCount() + 1;
			if (position < size)
			{
				offset[0] = position - 1;
				return i;
			}
			// Example with section sizes 3 and 4: position 4 skips the first section, becomes 1,
			// and lands on row 0 of section 1; a position past the end throws.
			position -= size;
		}
		throw new IndexOutOfBoundsException("No row at " + position);
	}

	@Override
	public Object getItem(int position)
	{
		int[] row = new int[1];
		int section = findSection(position, row);
		return row[0] < 0 ? titles.get(section) : sections.get(section).getItem(row[0]);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Type 0 is kept for headers, and each section then gets its own block of types.
		int count = 1;
		for (Adapter adapter : sections)
			count += adapter.getViewTypeCount();
		return count;
	}

	@Override
	public int getItemViewType(int position)
	{
		int[] row = new int[1];
		int section = findSection(position, row);
		if (row[0] < 0)
			return TYPE_HEADER;
		int type = 1;
		for (int i = 0; i < section; i++)
			type += sections.get(i).getViewTypeCount();
		// Shifts the child's type past earlier blocks: if section 0 has one type, row type 0 of
		// section 1 becomes 1 + 1 + 0 = 2, so recycled views never cross sections.
		return type + sections.get(section).getItemViewType(row[0]);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Headers are never enabled, so not every item is.
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		int[] row = new int[1];
		findSection(position, row);
		return row[0] >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int[] row = new int[1];
		int section = findSection(position, row);
		if (row[0] >= 0)
			return sections.get(section).getView(row[0], convertView, parent);

		// ListView only passes back a recycled view of the same type, so a non-null convertView
		// here was a header and the cast holds; the header layout's root must be a TextView.
		TextView header = (TextView) (convertView != null ? convertView : inflater.inflate(headerLayout, parent, false));
		header.setText(titles.get(section));
		return header;
	}
}
