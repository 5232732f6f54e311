/*
 * Shows a grid of provinces loaded from DistanceData and opens the city screen for the one tapped.
 * onCreate builds the grid with an empty adapter list, then calls onRefresh, whose AsyncTask
 * builds ProvinceMessage rows off the main thread and hands them to the adapter in onPostExecute.
 * ProvinceMessage serves both as a row of values and as the view holder kept in each cell's tag,
 * and getView fills that holder's views through bindDataToView. The province name sent to the next
 * screen is read back from the tapped cell's text view.
 */
package cn.velvofen.app.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvofen.app.R;

import com.ralbetor.weipinyou.beans.DistanceMessage;
import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.ralbetor.weipinyou.data.DistanceData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class RaidersDistanceActivity extends Activity{
	private Context con;
	private GridView distanceListView;
	HttpUtils httpUtils;
	
	private ScreenInfo info;
	private static final String Refresh="Refresh"; 
	private static final String LoadMore="LoadMore";
	List<ProvinceMessage> list;
    BitmapUtils bitMapUtils;
    
    private ProvinceAdapter adapter;
    
    private List<ProvinceMessage> citylist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con=this;
		info=new ScreenInfo(con);
		bitMapUtils = new BitmapUtils(con);
		citylist=new ArrayList<ProvinceMessage>();
		setContentView(R.layout.activity_raiders_distance);
		// The adapter gets an empty list first, so getCount is zero and the grid shows nothing
		// until the load task succeeds.
		distanceListView=(GridView)findViewById(R.id.xList);
		adapter=new ProvinceAdapter();
		list=new ArrayList<ProvinceMessage>();
	    adapter.setList(list);
		distanceListView.setAdapter(adapter); 
	    
	    distanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				 // The tag is the holder set in getView, so the name comes from the text the cell
				 // currently shows rather than from getItem, which returns null in this adapter.
				 String provincename=((ProvinceMessage)view.getTag()).textview.getText().toString();
				 System.out.println("-----------------------"+provincename);
				 Intent intent=new Intent(RaidersDistanceActivity.this,RaidersDistanceCityActivity.class);
				 // The key "provincename" must match the one RaidersDistanceCityActivity reads in
				 // its onCreate.
				 intent.putExtra("provincename", provincename);
				 startActivity(intent);
			}
	    	
	    });
	    
	    final View backbutton=findViewById(R.id.backimg);
		backbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		
		
	    // Loading starts only after the adapter and listeners exist, so the task's result always
	    // has an adapter to go into.
	    this.onRefresh();
	}

	
	/**
	 * Keeps the load in flight so that a later refresh can cancel it first.
	 */
	private NewGetDataTask task;
	public void onRefresh() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest load
		// replaces the grid contents.
		if (task!= null) {
			task.cancel(true);
			task = null;
		}
		task = new NewGetDataTask(con);
		task.execute(Refresh);
	}
	
	
	/**
	 * Called by getView for every cell, new or recycled, so it must overwrite both the text and
	 * the image; a recycled cell would otherwise keep the previous row's content.
	 */
	private void bindDataToView(int position, ProvinceMessage viewholder,List<ProvinceMessage> provincelist) {
		System.out.println("provincelist.get(position).name"+provincelist.get(position).name);
		viewholder.textview.setText(provincelist.get(position).name);
		bitMapUtils.display(viewholder.imageview, provincelist.get(position).imageurl);
		System.out.println("provincelist.get(position).imageurl"+provincelist.get(position).imageurl);
		viewholder.textview.setText(provincelist.get(position).name);
	
	}

	/**
	 * Runs DistanceData.getProvince on a background thread and collects rows in its own citys
	 * list, which reaches the adapter only after a "success" result.
	 */
	class NewGetDataTask extends AsyncTask<String, Void, String> {
        Context context;
        private List<ProvinceMessage> citys=new ArrayList<ProvinceMessage>();
		public NewGetDataTask(Context con)
		{
			context=con;
		}
		
		@Override
		protected String doInBackground(String... param) {
			System.out.println(param[0]);
			// Only the Refresh action loads data; any other argument returns "fail" and
			// onPostExecute then leaves the grid unchanged.
			if (param!=null && param.length>0 && Refresh.equals(param[0]))
			{
				citys.clear();
				List<DistanceMessage> distanceMessageList=DistanceData.getProvince();
				for (int i=0;i<distanceMessageList.size();i++){
					   ProvinceMessage message=new ProvinceMessage();
					   message.name=distanceMessageList.get(i).getName();
					   message.discode=distanceMessageList.get(i).getCode();
					   message.imageurl=distanceMessageList.get(i).getImageurl();
					   citys.add(message);
				   }
				return "success";
			}
			else{
				return "fail";
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			 System.out.println(result);
			if ("success".equals(result)){
				  // setList copies the rows into the adapter's own list, so the adapter does not
				  // share this task's list.
				  adapter.setList(citys);
				  adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	
	
	class ProvinceAdapter extends BaseAdapter{
		private List<ProvinceMessage> provincelist=new ArrayList<ProvinceMessage>();
		/**
		 * Clears and then copies, so each call replaces the whole contents; passing an empty list
		 * empties the grid.
		 */
		public void setList(List<ProvinceMessage> list)
		{
			provincelist.clear();
			provincelist.addAll(list);
		}
         
		@Override
		public int getCount() {
			return provincelist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			ProvinceMessage provinces;
			if (convertView==null)
			{
				convertView=LayoutInflater.from(con).inflate(R.layout.activity_raiders_categoryitem, null);
				// New cells are square with side (info.width-12)/2 using integer division; a width
				// of 720 gives (720-12)/2 = 354, and 721 also gives 354.
				convertView.setLayoutParams(new  AbsListView.LayoutParams((info.width-12)/2,(info.width-12)/2));
				provinces=new ProvinceMessage();
				provinces.imageview=(ImageView)convertView.findViewById(R.id.categoryitemimg);
			    provinces.textview=(TextView)convertView.findViewById(R.id.categoryitemname);
				convertView.setTag(provinces);
			}
			else{
				// A recycled cell already carries its holder in its tag, so its child views are
				// not looked up again.
				provinces=(ProvinceMessage)convertView.getTag();
			}
			
			bindDataToView(postion, provinces, provincelist);
			return convertView;
		}
	}
	/**
	 * Rows in the adapter's list fill only name, discode and imageurl, while holders stored in
	 * tags fill only imageview and textview.
	 */
	class ProvinceMessage {
		   private ImageView imageview;
		   private TextView textview;
		   private String name;
		   private String discode;
		   private String imageurl;
	 }
}
