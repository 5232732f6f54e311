package cn.velvofen.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.velvofen.app.R;

/**
 * One photo of a content part, with a delete control in its corner. A tap on the control reports
 * the photo's number (setImgNo) to the listener, which decides what deleting means.
 */
public class ContentImageView extends FrameLayout {
	public ImageView img;
	private int imgNo;
	private ContentImageListener mListener;

	public interface ContentImageListener {
		void delete(int imgNo);
	}

	public ContentImageView(Context context, ContentImageListener listener) {
		super(context);
		mListener = listener;
		LayoutInflater.from(context).inflate(R.layout.content_image_frame, this);
		img = (ImageView) findViewById(R.id.content_img);
		findViewById(R.id.content_img_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.delete(imgNo);
			}
		});
	}

	public void setImgNo(int imgNo) {
		this.imgNo = imgNo;
	}
}
