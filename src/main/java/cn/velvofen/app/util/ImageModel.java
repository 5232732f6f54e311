package cn.velvofen.app.util;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * One photo: a local file path or an http URL, the server's id for it once uploaded (id; the
 * activity editor also calls it imageId, the same value), and the bitmap already loaded for an
 * http photo. The bitmap travels with the rest when the model is parcelled.
 */
public class ImageModel implements Parcelable {
	private String id;
	private String sourcePath;
	private Bitmap sourceBitmap;

	public ImageModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageId() {
		return id;
	}

	public void setImageId(String imageId) {
		this.id = imageId;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public Bitmap getSourceBitmap() {
		return sourceBitmap;
	}

	public void setSourceBitmap(Bitmap sourceBitmap) {
		this.sourceBitmap = sourceBitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(sourcePath);
		dest.writeParcelable(sourceBitmap, flags);
	}

	/** The server's ids of photos just uploaded, in the order sent: deleting them later reaches it. */
	public static void learnPhotoIds(String reply, List<ImageModel> photos) {
		List<Map<String, Object>> saved = JSONDataForm.getDataFromServer(reply);
		for (int i = 0; saved != null && i < saved.size() && i < photos.size(); i++) {
			photos.get(i).setId(saved.get(i).get("PICTURES_ID") + "");
		}
	}

	public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {

		@Override
		public ImageModel createFromParcel(Parcel source) {
			ImageModel im = new ImageModel();
			im.id = source.readString();
			im.sourcePath = source.readString();
			im.sourceBitmap = source.readParcelable(Bitmap.class.getClassLoader());
			return im;
		}

		@Override
		public ImageModel[] newArray(int size) {
			return new ImageModel[size];
		}
	};
}
