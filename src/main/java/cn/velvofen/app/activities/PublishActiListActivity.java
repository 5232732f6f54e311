/*
 * Shows a single-choice list of activity types or repeat cycles, chosen by the listname extra
 * ("type" or "cycle"). The list is filled from the matching string-array resource. Tapping a row
 * returns its text under "actiType" with result code 3 for types or 6 for cycles, then closes.
 * With no listname the screen closes at once.
 */
package cn.velvofen.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvofen.app.R;

import java.util.ArrayList;
import java.util.List;

public class PublishActiListActivity extends Activity {
	private static final int SET_TYPE = 3; // 返回给调用方的 resultCode
	private static final int SET_CYCLE = 6;
    private Context con;
    private String listname;
    
    private List<String> lists;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.con = this;
		
		listname = getIntent().getStringExtra("listname");
		// A missing listname finishes immediately, and no result is set.
		if (listname != null) {
			setContentView(R.layout.activity_acti_list);
			
			ListView list = (ListView)this.findViewById(R.id.list);
	        
	        lists = new ArrayList<String>();
	        String [] types = null;
	       
	        if ("type".equals(listname))
	        	types = getResources().getStringArray(R.array.act_typelist);
	        else if ("cycle".equals(listname))
	        	types = getResources().getStringArray(R.array.act_cyclelist);
	        	
	        // The array is copied into lists, which backs both getCount and bindDataToView.
	        for (int i = 0; i < types.length; i++) {
	        	lists.add(types[i]);
	        }
			
			// getItem and getItemId return fixed placeholders. The click handler reads the row's
			// text from its view rather than from the adapter.
			BaseAdapter ba = new BaseAdapter() {
				public int getCount()
		        {
		            return lists.size();
		        }
		 
		        public Object getItem(int arg0)
		        {
		            return null;
		        }
		 
		        public long getItemId(int arg0)
		        {
		            return 0;
		        }
		 
		        public View getView(int position, View convertView, ViewGroup parent)
		        {
		            ViewHolder holder;
		 
		            // A recycled row already carries its ViewHolder in its tag, so only new rows
		            // inflate the layout and look up text1.
		            if (convertView == null)
		            {
		                holder = new ViewHolder();
		                convertView = LayoutInflater.from(con).inflate(R.layout.activity_acti_listitem, null); 
		                holder.text = (TextView)convertView.findViewById(R.id.text1);
		                
		                convertView.setTag(holder);
		            }
		            else
		            {
		                holder = (ViewHolder)convertView.getTag();
		            }
		 
		            bindDataToView(position, holder, lists);
		 
		            return convertView;
		        }
			};
			
			list.setAdapter(ba);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tag set in getView gives direct access to the row's TextView, whose text
					// is the chosen entry.
					ViewHolder holder = (ViewHolder)view.getTag();
					String type = holder.text.getText().toString();
					
					// Both branches use the same "actiType" key, so the caller tells type and
					// cycle apart only by result code 3 or 6.
					if ("type".equals(listname))
					{
						Intent intent = new Intent();
						intent.putExtra("actiType", type);
						setResult(SET_TYPE, intent);
					}
					else if ("cycle".equals(listname))
					{
						Intent intent = new Intent();
						intent.putExtra("actiType", type);
						setResult(SET_CYCLE, intent);
					}
					
					finish();
				}		
			});
		}		
		else
		{
			finish();
		}
	}
	 
    /**
     * position comes from the adapter, so it always indexes within lists.size().
     */
    private void bindDataToView(int position, ViewHolder holder, List<String> lists)
    {
    	holder.text.setText(lists.get(position));
    }
	 
    /**
     * Holds a row's TextView. It is stored as the row view's tag so recycling and clicks can skip
     * findViewById.
     */
    class ViewHolder
    {
        TextView text;
    }

}
