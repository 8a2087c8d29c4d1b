/*
 * List adapter that renders category rows for HomeActivity from maps holding CatId, CatName and
 * ItemCount. Each row gets a delete button that removes the category's items, then the category
 * itself, and then asks the home screen to reload through fillData(""). The constructor opens a
 * category adapter and an item adapter that are used by the row click handlers.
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

public class CatagoryExAdapter extends ArrayAdapter<Map<String, ?>> {
    public static final String CAT_ID = "CatId";
    public static final String CAT_NAME = "CatName";
    public static final String ITEM_COUNT = "ItemCount";

    HomeActivity context;
    /**
     * Layout resource id inflated for every row.
     */
    private int listItem = 0;

    private LayoutInflater inflater;
    private List<Map<String, ?>> listitem;
	private CatagoryDBAdapter catDbAdapter;
	private ItemDBAdapter itemDbAdapter;
    
    public CatagoryExAdapter(HomeActivity context, int listItem, List<Map<String, ?>> objects) {
        super(context, 0, objects);
        this.context = context;
        this.listItem = listItem;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listitem = objects;
        
        catDbAdapter = new CatagoryDBAdapter(context);
    	catDbAdapter.open(); 
    	
    	itemDbAdapter = new ItemDBAdapter(context);
    	itemDbAdapter.open(); 
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call; convertView is not reused.
        View view = inflater.inflate(listItem, parent, false);
        
        TextView txtCatId;
        TextView txtCatName;
        TextView txtAccCount;

        try{
            txtCatId 	= (TextView) view.findViewById(R.id.list_cat_id);
            txtCatName 	= (TextView) view.findViewById(R.id.list_cat_name);
            txtAccCount 	= (TextView) view.findViewById(R.id.list_item_count);
            
            Button deleteItem = (Button)view.findViewById(R.id.btn_delete_item);
            deleteItem.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
            		// position is captured as final, so the click acts on the row it was drawn
            		// for; the id is read back from that row's map and parsed.
            		String strCatId = listitem.get(position).get(CAT_ID).toString();
            		int catId = Integer.parseInt(strCatId);
            		// Items are deleted before the category, so none are left under a removed
            		// Cat_Id. The reload runs whether or not the category delete removed a row.
            		itemDbAdapter.deleteAllRecords(catId);
            		
            		if(catDbAdapter.deleteRecord(catId))
						Toast.makeText(context.getApplicationContext(), 
								"Catagory deleted successfully!", Toast.LENGTH_LONG).show();
					context.fillData("");
                }
            });
        }catch(ClassCastException e){
            throw e;
        }

        // Each map must hold all three keys, because a missing value makes toString throw
        // NullPointerException.
        txtCatId.setText(listitem.get(position).get(CAT_ID).toString());
        txtCatName.setText(listitem.get(position).get(CAT_NAME).toString());
        txtAccCount.setText(listitem.get(position).get(ITEM_COUNT).toString());
        
        try{
            this.notifyDataSetChanged();
        }catch(Exception e){
        }
        
        return view;
    }
}
