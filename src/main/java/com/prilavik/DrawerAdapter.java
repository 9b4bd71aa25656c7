/*
 * Supplies the rows of a list with one row per title, pairing titles[i] with icons[i], so the
 * icons array must be at least as long as the titles array because the count comes from titles
 * alone. getView inflates a new row on every call rather than reusing convertView. It then fills
 * in white centred text, the icon and a 10 px top padding. getItem and getItemId both return the
 * position itself.
 */
package com.prilavik;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerAdapter extends BaseAdapter
{
	/**
	 * Static, so it is shared by every adapter instance; each constructor call replaces it with
	 * one from the newest context.
	 */
	private static LayoutInflater inflater;
	private String[] titles;
	private int[] icons;
	
	DrawerAdapter(MainActivity _context, String[] _titles, int[] _icons)
	{
		this.titles = _titles;
		this.icons = _icons;
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return titles.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Groups the two looked-up views for the span of a single getView call; it is not stored on
	 * the row.
	 */
	public class ViewHolder
	{
		TextView title;
		ImageView icon;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.drawer_list_item, null);
		holder.title = convertView.findViewById(R.id.drawer_title);
		holder.icon = convertView.findViewById(R.id.drawer_icon);
		holder.title.setText(titles[position]);
		holder.title.setTextColor(Color.WHITE);
		holder.title.setGravity(Gravity.CENTER);
		holder.icon.setImageResource(icons[position]);
		convertView.setPadding(0, 10, 0, 0);
		return convertView;
	}
}
