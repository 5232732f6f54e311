package cn.velvofen.app.other.myfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velvofen.app.R;

/**
 * The Context comes through the constructor. The annotation silences the lint check on fragments
 * without a no-arg constructor.
 */
@SuppressLint("ValidFragment")
public class MyFragmentfour extends Fragment {
	private Context ctx;
	public MyFragmentfour(Context ctx){
		this.ctx = ctx;
	} 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        // Inflated with no parent, so the root layout params in fragment_my04 are not applied.
        View v = View.inflate(ctx, R.layout.fragment_my04, null);
        
        return v;
    }
}
