/*
 * Shows the signed-in user's profile page and sends each tap to the matching screen. onCreateView
 * inflates the layout and initView looks up the widgets, making this fragment the click listener
 * for every tappable panel. On each onResume, initData reads the locally stored UserLocalData
 * record and fills in the nickname, avatar, counts and tags. The record is kept in a field that
 * onClick checks before it starts another activity, so taps before the first resume, or with no
 * stored row, only show the error toast.
 */
package cn.velvofen.app.personal;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.footprint.FootPrintListActivity;
import cn.velvofen.app.show.RaidersListActivity;
import cn.velvofen.app.util.MyBitmapUtils;
import cn.velvofen.app.util.MyTextView;
import cn.velvofen.app.util.UserLocalData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import io.rong.imkit.RongIM;

import java.io.File;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener{
	private Context mContext;
	private LinearLayout mytotalactive, my_attention, my_strategy, mytotalfootprint,mycollect, basicInfo,release,head_friends;
	private LinearLayout myPublish;
	private TextView concernCount, fansCount, userTag1,userTag2,userTag3,userTag4;
	private CircleImageView headPic;
	private MyTextView nickName;
	/**
	 * Request code used when the details screen is opened for a result; onActivityResult matches
	 * on it.
	 */
	private static final int USER_BASIC_INFO = 0;
	/**
	 * Holds the row read by the latest initData call; it is null before the first resume or when
	 * the table is empty, and every gated branch in onClick tests it.
	 */
	private UserLocalData userLocalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// This activity context is reused for the database, every Intent and every Toast in this
		// fragment.
		mContext = getActivity();
		View v = inflater.inflate(R.layout.personal, container, false);
		initView(v);
		return v;
	}

	/**
	 * Each panel registered here must have a matching id case in onClick. The nickname, count and
	 * tag views are only looked up here, because initData fills them each time the fragment
	 * resumes.
	 */
	private void initView(View root) {
		headPic = (CircleImageView) root.findViewById(R.id.head_pic);
		headPic.setOnClickListener(this);


        release=(LinearLayout)root.findViewById(R.id.release);
        release.setOnClickListener(this);

		head_friends= (LinearLayout) root.findViewById(R.id.head_friends);
		head_friends.setOnClickListener(this);

		basicInfo = (LinearLayout) root.findViewById(R.id.my_basic_info);
		basicInfo.setOnClickListener(this);

		nickName = (MyTextView) root.findViewById(R.id.user_nickname);
		myPublish = (LinearLayout) root.findViewById(R.id.my_publish);
		myPublish.setOnClickListener(this);

		mytotalactive = (LinearLayout) root.findViewById(R.id.mytotalactive);
		mytotalactive.setOnClickListener(this);
		my_attention = (LinearLayout) root.findViewById(R.id.my_attention);
		my_attention.setOnClickListener(this);
		my_strategy = (LinearLayout) root.findViewById(R.id.my_strategy);
		my_strategy.setOnClickListener(this);
		mytotalfootprint = (LinearLayout) root.findViewById(R.id.mytotalfootprint);
		mytotalfootprint.setOnClickListener(this);
		mycollect=(LinearLayout) root.findViewById(R.id.mycollect);
		mycollect.setOnClickListener(this);


		concernCount = (TextView) root.findViewById(R.id.concernCount);
		fansCount = (TextView) root.findViewById(R.id.fansCount);
		userTag1 = (TextView) root.findViewById(R.id.user_tag1);
		userTag2 = (TextView) root.findViewById(R.id.user_tag2);
		userTag3 = (TextView) root.findViewById(R.id.user_tag3);
		userTag4 = (TextView) root.findViewById(R.id.user_tag4);
	}

	private void initData() {

        // findFirst takes whatever row comes first, with no filter or ordering; if there is none
        // it returns null and every view keeps its layout text.
        DbUtils db=DbUtils.create(mContext);
        try {
            userLocalData=db.findFirst(Selector.from(UserLocalData.class));
            if(userLocalData!=null){
                String nickname=userLocalData.getUserName();
                // An empty or missing name leaves the previous text in place, so the layout
                // default or an older value stays visible.
                if(nickname!=null&&!nickname.equals(""))
                    nickName.setText(nickname);

                //设置头像
                String realImgPath=userLocalData.getHeadPicPath();
                // The avatar changes only when the stored path is non-empty and the file is still
                // on disk; otherwise the image already shown stays.
                if(realImgPath!=null&&!realImgPath.equals("")){
                    File file=new File(realImgPath);
                    if(file.exists() ){
                        // The image is loaded as a 200 by 200 thumbnail rather than decoded at
                        // full size.
                        Bitmap bm = MyBitmapUtils.getImageThumbnail(realImgPath, 200, 200);
                        headPic.setImageBitmap(null);
                        headPic.setImageBitmap(bm);
                    }
                }
                // Concatenating with an empty string turns the stored counts into text for the
                // TextViews.
                concernCount.setText("" + userLocalData.getConcernCount());
                fansCount.setText("" + userLocalData.getFansCount());
                String userTags=userLocalData.getUserTag();
                Log.d("dev","tags:"+userTags);
                if(userTags!=null){
                    // Only the first four comma-separated tags are copied, and missing slots stay
                    // null. For example "a,b" gives {a, b, null, null}, so the third and fourth
                    // views get null text and show nothing, while "a,b,c,d,e" drops "e".
                    String[] uts=new String[4];
                    String[] tagArray=userTags.split(",");
                    for(int i=0;i<tagArray.length&&i<uts.length;i++){
                        uts[i]=tagArray[i];
                    }
                    userTag1.setText(uts[0]);
                    userTag2.setText(uts[1]);
                    userTag3.setText(uts[2]);
                    userTag4.setText(uts[3]);
                }
            }

        } catch (DbException e) {
            // A database error is only printed, so the screen keeps whatever it showed before.
            e.printStackTrace();
        }

    }

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here, not once in onCreateView, means edits made in the details screen show as
		// soon as the user comes back.
		initData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result data is not used; the refresh after editing comes from onResume.
		switch (requestCode) {
			case USER_BASIC_INFO:
				if (data != null) {
					data.getFlags();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The avatar and the basic-info panel share one branch. It needs a non-empty user id,
			// a stricter check than the other branches, which only test for null.
			case R.id.head_pic:
			case R.id.my_basic_info:
				//条件 localData不为空且有用户id且非空
				if(userLocalData!=null&&userLocalData.getUserId()!=null&&!userLocalData.getUserId().equals("")){
					Intent i = new Intent(mContext, PersonalInfoDetailsActivity.class);
					i.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivity(i);
				}else{
					Toast.makeText(mContext,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
			// The pattern repeated below: with an id, open the list for that user; with a record
			// but no id, prompt and open the details screen for a result; with no record, show the
			// error toast.
			case R.id.my_strategy:
				if(userLocalData!=null&&userLocalData.getUserId()!=null ){
					String user_id=userLocalData.getUserId();
					Intent i = new Intent(mContext, RaidersListActivity.class);
					i.putExtra("categoryname", "我的攻略");
					i.putExtra("USER_ID",user_id);
					startActivity(i);
				}else if(userLocalData!=null){
					Toast.makeText(mContext,"请先编辑个人信息!",Toast.LENGTH_SHORT).show();
					Intent pi=new Intent(mContext, PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA",userLocalData);
					startActivityForResult(pi,USER_BASIC_INFO);
				}else{
					Toast.makeText(mContext,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.mytotalfootprint:
				if(userLocalData!=null&&userLocalData.getUserId()!=null){
					String user_id=userLocalData.getUserId();
					Intent i = new Intent(mContext, FootPrintListActivity.class);
					i.putExtra("categoryname", "我的足迹");
					i.putExtra("USER_ID", user_id);
					startActivity(i);
				}else if(userLocalData!=null){
					Toast.makeText(mContext,"请先编辑个人信息!",Toast.LENGTH_SHORT).show();
					Intent pi=new Intent(mContext,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA",userLocalData);
					startActivityForResult(pi,USER_BASIC_INFO);
				}else{
					Toast.makeText(mContext,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.mytotalactive:
				if(userLocalData!=null&&userLocalData.getUserId()!=null){
					String user_id=userLocalData.getUserId();
					Intent i = new Intent(mContext, PersonalTotalActiveActivity.class);
					i.putExtra("USER_ID", user_id);
					startActivity(i);
				}else if(userLocalData!=null){
					Toast.makeText(mContext,"请先编辑个人信息!",Toast.LENGTH_SHORT).show();
					Intent pi=new Intent(mContext,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA",userLocalData);
					startActivityForResult(pi,USER_BASIC_INFO);
				}else{
					Toast.makeText(mContext,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.my_attention:
				if(userLocalData!=null&&userLocalData.getUserId()!=null){
					// The id is read but not passed on, so the attention screen starts without any
					// extras.
					userLocalData.getUserId();
					Intent i = new Intent(mContext, PersonalMyAttentionActivity.class);
					startActivity(i);
				}else if(userLocalData!=null){
					Toast.makeText(mContext,"请先编辑个人信息!",Toast.LENGTH_SHORT).show();
					Intent pi=new Intent(mContext,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA",userLocalData);
					startActivityForResult(pi,USER_BASIC_INFO);
				}else{
					Toast.makeText(mContext,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.release:
				// Publishing is gated on the avatar path and name, not on the user id, so a record
				// with no id can still reach the publish screen.
				if(userLocalData!=null&&userLocalData.getHeadPicPath()!= null&&userLocalData.getUserName()!=null ){
					Intent i = new Intent(mContext, PublishCenterActivity.class);
					startActivity(i);
				}else if(userLocalData!=null){
					Toast.makeText(mContext, "请先编辑个人信息!", Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(mContext, PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivityForResult(pi, USER_BASIC_INFO);
				}else{
					Toast.makeText(mContext,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.mycollect:
				if(userLocalData!=null&&userLocalData.getUserId()!=null){
					String user_id=userLocalData.getUserId();
					Intent i = new Intent(mContext, MyCollectActivity.class);
					i.putExtra("USER_ID", user_id);
					startActivity(i);
				}else if(userLocalData!=null){
					Toast.makeText(mContext,"请先编辑个人信息!",Toast.LENGTH_SHORT).show();
					Intent pi=new Intent(mContext,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA",userLocalData);
					startActivityForResult(pi,USER_BASIC_INFO);
				}else{
					Toast.makeText(mContext,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.head_friends:

				// The conversation list opens with no check of the local record at all.
				RongIM.getInstance().startConversationList(mContext);

				break;
			case R.id.my_publish:
				// This branch has no fallback to the details screen; a missing id only shows the
				// toast.
				if(userLocalData!=null&&userLocalData.getUserId()!=null ){
					Intent intent=new Intent();
					intent.putExtra("userid", userLocalData.getUserId());
					// the comments of this user's page go by the user id
					intent.putExtra("sysno", userLocalData.getUserId());
					intent.setClass(mContext,PersonalPublishedWorksActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(mContext,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
