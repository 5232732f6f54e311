package cn.velvofen.app.other.myfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velvofen.app.R;

/**
 * The Context comes through the constructor and is used for inflating. There is no no-arg
 * constructor.
 */
public class MyFragmentthree extends Fragment {
	private Context ctx;
	public MyFragmentthree(Context context){
		ctx = context;
	}
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        // Inflated with no parent, so the root layout params are not applied.
        View v = View.inflate(ctx, R.layout.fragment_my03, null);
        
        return v;
    }
}
