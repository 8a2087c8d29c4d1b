/*
 * Turns a list of item maps into rows that show id, name and remark, each with a delete button. A
 * delete removes the item through the adapter's own ItemDBAdapter, opened in the constructor. It
 * then asks the owning SubHomeActivity to reload the items of its current category.
 */
package com.zendatro.passwordmanager.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class ItemExAdapter extends ArrayAdapter<Map<String, ?>>
{
	public static final String CAT_ID 	= "CatId";		
	public static final String ITEM_ID 	= "ItemId";		
	public static final String ITEM_NAME 	= "ItemName";	
	public static final String REMARK 	= "Remark";	
	
	private List<Map<String, ?>> listitem;
	private LayoutInflater inflater;

	SubHomeActivity context;
	private ItemDBAdapter dbAdapter;

	private int listItem = 0;

	public ItemExAdapter(SubHomeActivity context, int listItem, List<Map<String, ?>> dataList)
	{
		super(context, 0, dataList);

		this.context = context;
		this.listItem = listItem;

		inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		listitem = dataList;

		// The adapter keeps its own open connection, used only for deletes.
		dbAdapter = new ItemDBAdapter(context);
		dbAdapter.open();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated from listItem for every position.
		View view = inflater.inflate(listItem, parent, false);
		TextView txtItemId, txtItemName, txtRemark;

		try
		{
			txtItemId = (TextView) view.findViewById(R.id.list_item_id);
			txtItemName = (TextView) view.findViewById(R.id.list_item_name);
			txtRemark  = (TextView) view.findViewById(R.id.list_item_remark);
			
			Button deleteItem = (Button)view.findViewById(R.id.btn_delete_item);
			deleteItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// position is read when the button is pressed, from the list held at that
					// moment. The id is stored as text, so it is parsed back to an int.
					String strItemId = listitem.get(position).get(ITEM_ID).toString();
					int itemId = Integer.parseInt(strItemId);
					
					if( dbAdapter.deleteRecord(itemId) )
		        	{
						Toast.makeText(context.getApplicationContext(), "Account deleted successfully!",
								Toast.LENGTH_LONG).show();        	
		        	}
					// Reloads through the activity using its cat_id, so the list shows the
					// remaining items of the same category.
					context.fillData("Cat_Id=" + context.cat_id);
				}
			});
		}
		catch (ClassCastException e)
		{
			throw e;
		}
				
		// Each map must hold ItemId, ItemName and Remark; toString on a missing value throws.
		txtItemId.setText(listitem.get(position).get(ITEM_ID).toString());
		txtItemName.setText(listitem.get(position).get(ITEM_NAME).toString());
		txtRemark.setText(listitem.get(position).get(REMARK).toString());
		
		try
		{
			notifyDataSetChanged();
		}
		catch (Exception e)
		{

		}

		return view;
	}
}
