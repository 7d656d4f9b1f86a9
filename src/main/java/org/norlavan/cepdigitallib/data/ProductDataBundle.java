/*
 * Carries one product's fields, plus a flagged boolean, between Android components by writing them
 * to a Parcel and rebuilding them from one. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, then reads the flag through a one-element boolean array.
 */
package org.norlavan.cepdigitallib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductDataBundle implements Parcelable{
	
	private long id;
	private String categoryName;
	private String sku;
	private String title;
	private String description;
	private String jacketUrl;
	private String price;
	private String format;
	private boolean flagged;
	/**
	 * One-element buffer for sending flagged as a boolean array; storeFlag copies the field in
	 * before writing, and loadFlag copies it out after reading.
	 */
	private boolean[] flagHolder;
	
	public static final Parcelable.Creator CREATOR = new ProductDataBundleCreator();
	
	/**
	 * Starts categoryName as an empty string; every other string stays null until set.
	 */
	public ProductDataBundle(){
		categoryName = "";
		flagHolder = new boolean[1];
	}
	
	public ProductDataBundle(Parcel p){
		
		flagHolder = new boolean[1];
		
		// Changing this order, or the order in writeToParcel, makes every later field read the
		// wrong value.
		id = p.readLong();
		sku = p.readString();
		title = p.readString();
		description = p.readString();
		price = p.readString();
		jacketUrl = p.readString();
		format = p.readString();
		categoryName = p.readString();
		
		p.readBooleanArray(flagHolder);
		loadFlag();
		
	}
	
	private void storeFlag(){
		flagHolder[0] = flagged;
	}
	
	private void loadFlag(){
		flagged = flagHolder[0];
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSku(String sku){
		this.sku = sku;
	}
	
	public void setFlagged(boolean flagged){
		this.flagged = flagged;
	}
	
	public String getSku(){
		return sku;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setPrice(String price){
		this.price = price;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getPrice(){
		return price;
	}

	public void setFormat(String format){
		this.format = format;
	}
	
	public String getFormat(){
		return format;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}
	
	public boolean isFlagged(){
		return flagged;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(sku);
		out.writeString(title);
		out.writeString(description);
		out.writeString(price);
		out.writeString(jacketUrl);
		out.writeString(format);
		out.writeString(categoryName);
		
		// Copies the current flag into the buffer first; otherwise the parcel would carry whatever
		// the buffer held from the last write or read.
		this.storeFlag();
		out.writeBooleanArray(this.flagHolder);
	}
	
}
