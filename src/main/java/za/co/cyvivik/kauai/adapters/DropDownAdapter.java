/*
 * Fills a spinner from DropDownItemObject items with the platform's plain item layouts. The text
 * of each row comes from the item's toString, which is its name.
 */
package za.co.cyvivik.kauai.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import za.co.cyvivik.kauai.dataobjects.DropDownItemObject;

/**
 * Spinner adapter showing the name of each item.
 */
public class DropDownAdapter extends ArrayAdapter<DropDownItemObject> {

	public DropDownAdapter(Context context, ArrayList<DropDownItemObject> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		// The closed spinner uses simple_spinner_item, and the open list uses this layout.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
