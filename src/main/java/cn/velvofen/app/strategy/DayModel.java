/*
 * Carries one strategy day between screens as a Parcelable. writeToParcel and the CREATOR handle
 * the same six fields in the same order, and the cover photo nests inside as its own ImageModel
 * parcel.
 */
package cn.velvofen.app.strategy;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velvofen.app.util.ImageModel;

/**
 * One day of a strategy: its tile (index and name), its server ids and its cover photo.
 * Handed between StrategyEditorActivity and DayStrategyEditor as the "DAY_DATA" extra.
 */
public class DayModel implements Parcelable {
	/**
	 * The only int field, so a model whose index was never set parcels it as 0.
	 */
	private int dayIndex;
	private String name;
	private String id;
	private String dayNo;
	private String strategyId;
	private ImageModel image;

	public DayModel() {
	}

	public int getDayIndex() {
		return dayIndex;
	}

	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDayNo() {
		return dayNo;
	}

	public void setDayNo(String dayNo) {
		this.dayNo = dayNo;
	}

	public String getStrategyId() {
		return strategyId;
	}

	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}

	public ImageModel getImage() {
		return image;
	}

	public void setImage(ImageModel image) {
		this.image = image;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match createFromParcel exactly. A Parcel keeps no field names,
		// so adding or moving a field on one side only shifts every later read.
		dest.writeInt(dayIndex);
		dest.writeString(name);
		dest.writeString(id);
		dest.writeString(dayNo);
		dest.writeString(strategyId);
		// writeParcelable also records the class name, and a null image writes a null marker that
		// reads back as null.
		dest.writeParcelable(image, flags);
	}

	public static final Parcelable.Creator<DayModel> CREATOR = new Parcelable.Creator<DayModel>() {
		@Override
		public DayModel createFromParcel(Parcel source) {
			DayModel dm = new DayModel();
			dm.dayIndex = source.readInt();
			dm.name = source.readString();
			dm.id = source.readString();
			dm.dayNo = source.readString();
			dm.strategyId = source.readString();
			// ImageModel's class loader lets the nested parcel be rebuilt even when the default
			// loader does not know the app's classes.
			dm.image = source.readParcelable(ImageModel.class.getClassLoader());
			return dm;
		}

		@Override
		public DayModel[] newArray(int size) {
			// Only allocates the array; its elements stay null.
			return new DayModel[size];
		}
	};
}
