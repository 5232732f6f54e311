/*
 * Binds a list of ListItem entries to rows of the list_item_raiders layout for a ListView-style
 * widget. getView inflates a row only when no recycled view is given and caches its child views in
 * a ViewHolder stored under a private tag key. bindDataToView then copies the item's text fields
 * into the holder's TextViews and hands the image URL to the shared BitmapUtils for display. The
 * adapter keeps its own list, which the constructor and setList fill by copying.
 */
package cn.velvofen.app.other.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvofen.app.R;

import com.ralbetor.weipinyou.beans.ListItem;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class RaidersBaseAdapter extends BaseAdapter {


    private List<ListItem> list = new ArrayList<ListItem>();
    /**
     * Holds the holder of the row most recently handled by getView. bindDataToView writes its text
     * through this field.
     */
    ViewHolder viewholer;
    private Context con;
    /**
     * An int tag key, so the holder can be stored with setTag(int, Object) next to any other tag
     * on the row view.
     */
    private static final int holderTag="com.ralbetor.weipinyou.raidersviewholder".hashCode();
    BitmapUtils bitmapUtils;
    ListItem listItem;

    public RaidersBaseAdapter(Context context, List<ListItem> listview, BitmapUtils bitmapUtils) {
        this.con = context;
        this.list.clear();
        // Copies the entries so that later changes to the caller's list do not change the
        // adapter's list. The ListItem objects themselves are shared.
        this.list.addAll(listview);
        this.bitmapUtils = bitmapUtils;
    }

    public List<ListItem> getList(){
        return list;
    }

    /**
     * Replaces the contents of the adapter's own list rather than the list reference, so getList
     * keeps returning the same object.
     */
    public void setList(List<ListItem> list){
        this.list.clear();
        this.list.addAll(list);
    }

    public ViewHolder getViewholer() {
        return viewholer;
    }

    public void setViewholer(ViewHolder viewholer) {
        this.viewholer = viewholer;
    }

    public ListItem getListItem() {
        return listItem;
    }

    public void setListItem(ListItem listItem) {
        this.listItem = listItem;
    }

    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    public void setBitmapUtils(BitmapUtils bitmapUtils) {
        this.bitmapUtils = bitmapUtils;
    }

    @Override
    public int getCount() {
        // Row count follows the copied list, and list.get(i) in getView relies on i being below
        // this.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
       // Recycled rows reuse the holder stored under holderTag. New rows inflate the layout and
       // store a fresh holder.
       if(view == null){
           view = LayoutInflater.from(con).inflate(R.layout.list_item_raiders,null);
            viewholer = new ViewHolder();
            viewholer.imageView = (ImageView) view.findViewById(R.id.raiders_item_image);
            viewholer.city = (TextView) view.findViewById(R.id.raiders_title_city);
            viewholer.title = (TextView) view.findViewById(R.id.raiders_title);
            viewholer.description = (TextView) view.findViewById(R.id.raiders_description);
            viewholer.category = (TextView) view.findViewById(R.id.raiders_category);
            viewholer.price = (TextView) view.findViewById(R.id.raiders_price);
            viewholer.days = (TextView) view.findViewById(R.id.raiders_days);
            viewholer.secondCategory = (TextView) view.findViewById(R.id.raiders_second_category);
            viewholer.author = (TextView) view.findViewById(R.id.raiders_author);
            viewholer.time = (TextView) view.findViewById(R.id.raiders_time);
            view.setTag(holderTag,viewholer);
        }else {
           viewholer = (ViewHolder) view.getTag(holderTag);
       }
        // Binding runs for new and recycled rows alike, so every field is overwritten and no
        // values from a previous item remain.
        bindDataToView(i,viewholer,list.get(i));
        return view;
    }

    /**
     * 加载数据
     */
    private void bindDataToView(int position,ViewHolder viewHolder,final ListItem data) {
        SetImageViewFromUrl(viewHolder.imageView, data.getImageViewUrl());
        // The viewholer field is used here instead of the viewHolder parameter. The two are the
        // same object when called from getView, which assigns the field just before.
        viewholer.city.setText(data.getCity());
        viewholer.title.setText(data.getTitle());
        viewholer.description.setText(data.getDescription());
        viewholer.category.setText(data.getCategory());
        viewholer.price.setText(data.getPrice());
        viewholer.days.setText(data.getDays());
        viewholer.secondCategory.setText(data.getSecondCategory());
        viewholer.author.setText(data.getAuthor());
        viewholer.time.setText(data.getTime());
    }

    /**
     * 将一个URL加载到一个imageview上
     */
      private void SetImageViewFromUrl(ImageView imageview ,String url){
              // Loading of the URL into the view is left to BitmapUtils.
              bitmapUtils.display(imageview,url);
      }

    class ViewHolder{
        ImageView imageView;
        TextView city;
        TextView title;
        TextView description;
        TextView category;
        TextView price;
        TextView days;
        TextView secondCategory;
        TextView author;
        TextView time;
    }
}
