/*
 * Shows a grid of cities for the province name passed in the intent and opens the list screen for
 * the city tapped. onCreate reads the "provincename" extra, puts it in the title, sets up the grid
 * with an empty adapter and then calls onRefresh. The background task asks
 * DistanceData.getProvince(provincename) for rows, copies each into a ProvinceMessage and gives
 * the list to the adapter in onPostExecute. ProvinceMessage is used both for row values and as the
 * per-cell view holder kept in each view's tag, and getView fills each cell through
 * bindDataToView.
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

public class RaidersDistanceCityActivity extends Activity{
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
    
    /**
     * onCreate overwrites this with the intent extra, which is null when the extra is absent; that
     * value then goes to both the title and the data query.
     */
    String provincename="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before onRefresh runs, because the background task reads this field to
		// choose which cities to load.
		provincename=getIntent().getStringExtra("provincename");
		con=this;
		info=new ScreenInfo(con);
		bitMapUtils = new BitmapUtils(con);
		citylist=new ArrayList<ProvinceMessage>();
		// Uses the same layout as the province screen; only the title text is changed below.
		setContentView(R.layout.activity_raiders_distance);
		
		TextView	titleview=(TextView)findViewById(R.id.activity_title);
		titleview.setText(provincename);
		
		distanceListView=(GridView)findViewById(R.id.xList);
		adapter=new ProvinceAdapter();
		list=new ArrayList<ProvinceMessage>();
	    adapter.setList(list);
		distanceListView.setAdapter(adapter); 
	    
	    distanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				 // The cell's tag is the holder from getView, so the city name is taken from the
				 // text it shows; getItem returns null in this adapter.
				 String cityname=((ProvinceMessage)view.getTag()).textview.getText().toString();
				 System.out.println("-----------------------"+provincename);
				 Intent intent=new Intent(RaidersDistanceCityActivity.this,RaidersListActivity.class);
				 // The city name travels under the key "cityname", which RaidersListActivity has
				 // to read with that same key.
				 intent.putExtra("cityname", cityname);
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
		
		
	    // Called last so the title, adapter and listeners are ready before any result arrives.
	    this.onRefresh();
	}

	
	private NewGetDataTask task;
	public void onRefresh() {
		// A cancelled AsyncTask skips onPostExecute, so an older load cannot overwrite the grid
		// after a newer one starts.
		if (task!= null) {
			task.cancel(true);
			task = null;
		}
		task = new NewGetDataTask(con);
		task.execute(Refresh);
	}
	
	
	/**
	 * Every call overwrites text and image because getView reuses cells that still show an earlier
	 * row.
	 */
	private void bindDataToView(int position, ProvinceMessage viewholder,List<ProvinceMessage> provincelist) {
		System.out.println("provincelist.get(position).name"+provincelist.get(position).name);
		viewholder.textview.setText(provincelist.get(position).name);
		bitMapUtils.display(viewholder.imageview, provincelist.get(position).imageurl);
		System.out.println("provincelist.get(position).imageurl"+provincelist.get(position).imageurl);
		viewholder.textview.setText(provincelist.get(position).name);
	
	}

	/**
	 * Each task keeps its own citys list, so a cancelled task and its replacement never fill the
	 * same list.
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
			// Only the Refresh action queries data; other arguments return "fail" and the grid is
			// not updated.
			if (param!=null && param.length>0 && Refresh.equals(param[0]))
			{
				citys.clear();
				// Runs on the background thread; provincename was set in onCreate before the task
				// was started.
				List<DistanceMessage> distanceMessageList=DistanceData.getProvince(provincename);
				System.out.println("citylist=====size======"+distanceMessageList.size());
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
				  // setList copies the rows, so the adapter's list is independent of this task's
				  // list.
				  adapter.setList(citys);
				  adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	
	
	class ProvinceAdapter extends BaseAdapter{
		private List<ProvinceMessage> provincelist=new ArrayList<ProvinceMessage>();
		/**
		 * Replaces the whole contents on each call; an empty list leaves zero cells.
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
				// Cells are square with side (info.width-12)/2 in integer division; for a width of
				// 1080 that is (1080-12)/2 = 534.
				convertView.setLayoutParams(new  AbsListView.LayoutParams((info.width-12)/2,(info.width-12)/2));
				provinces=new ProvinceMessage();
				provinces.imageview=(ImageView)convertView.findViewById(R.id.categoryitemimg);
			    provinces.textview=(TextView)convertView.findViewById(R.id.categoryitemname);
				convertView.setTag(provinces);
			}
			else{
				// Reused cells already hold their holder in the tag, so no findViewById calls are
				// repeated.
				provinces=(ProvinceMessage)convertView.getTag();
			}
			
			bindDataToView(postion, provinces, provincelist);
			return convertView;
		}
	}
	/**
	 * List rows set name, discode and imageurl, while holders in cell tags set only imageview and
	 * textview.
	 */
	class ProvinceMessage {
		   private ImageView imageview;
		   private TextView textview;
		   private String name;
		   private String discode;
		   private String imageurl;
	 }
}
