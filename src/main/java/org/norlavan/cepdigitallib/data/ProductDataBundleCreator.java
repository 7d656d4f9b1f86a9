/*
 * Lets Parcel rebuild ProductDataBundle objects: createFromParcel calls the Parcel constructor,
 * and newArray returns a ProductDataBundle array of the given size with every slot null.
 */
package org.norlavan.cepdigitallib.data;

import android.os.Parcel;
import android.os.Parcelable;

class ProductDataBundleCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel source) {
		return createBundle(source);
	}
	
	public ProductDataBundle createBundle(Parcel source){
		return new ProductDataBundle(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createBundleArray(size);
	}
	
	public ProductDataBundle[] createBundleArray(int size){
		return new ProductDataBundle[size];
	}
	
}
