/*
 * Contract for list rows: each item is serializable, names its view-holder class, inflates its own
 * row view, and binds its data into that view for the given adapter.
 */
package com.telvefen.ddmusic.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.Serializable;

public interface IListItem extends Serializable
{
	public Class getHolderClass();
	
	public View createView(LayoutInflater inflater, ViewGroup parent);

	public void bindView(BaseAdapter adapter, View view);
}
