package cn.velvofen.app.other.myfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velvofen.app.R;

/**
 * GuideActivity passes its Context, but the system re-creates the page through the no-arg
 * constructor, so the view is inflated with the inflater it is given.
 */
public class MyFragmenttwo extends Fragment {
	private Context ctx;
	public MyFragmenttwo(Context context){
		ctx = context;
	}

	public MyFragmenttwo() {
	}
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        // Inflated with no parent, so the root layout params are not applied.
        View v = inflater.inflate(R.layout.fragment_my02, null);
        
        return v;
    }
}
