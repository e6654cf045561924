/*
 * Holds the detail fields of one entry in the item table, on top of the fields that BaseItem
 * manages. The cursor constructor fills the base fields first and then reads its own columns by
 * name. insert writes the base data through super and then one item row under the inherited key.
 * The class also formats a postal address and a debug dump, and tests whether contact fields are
 * present.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Item extends BaseItem {
	private static final long serialVersionUID = 3598724429647281500L;

	public static final String COL_DESCRIPTION = 	"description";
	public static final String COL_BANNER = 		"banner";
	public static final String COL_EMAIL = 			"email";
	public static final String COL_TELEPHONE = 		"telephone";
	public static final String COL_PRICE = 			"price";
	public static final String COL_HOURS = 			"hours";
	public static final String COL_URL = 			"url";
	public static final String COL_STREET = 		"street";
	public static final String COL_CITY = 			"city";
	public static final String COL_COUNTRY = 		"country";
	public static final String COL_ZIP = 			"zipcode";
	public static final String COL_MORE = 			"more";

	public String description;
	public String banner;
	public String email;
	public String telephone;
	public String price;
	public String hours;
	public String url;
	public String street;
	public String city;
	public String country;
	public String zip;
	public String more;

	/**
	 * The cursor must be on a row that includes both the base columns and every COL_ column.
	 */
	public Item(Cursor c) {
		super(c);
		fillFromCursor(c);
	}

	public Item() {
		super();
	}
	
	@Override
	protected void fillFromCursor(Cursor c) {
		super.fillFromCursor(c);
		description = c.getString(c.getColumnIndex(COL_DESCRIPTION));
		banner = c.getString(c.getColumnIndex(COL_BANNER));
		email = c.getString(c.getColumnIndex(COL_EMAIL));
		telephone = c.getString(c.getColumnIndex(COL_TELEPHONE));
		price = c.getString(c.getColumnIndex(COL_PRICE));
		hours = c.getString(c.getColumnIndex(COL_HOURS));
		url = c.getString(c.getColumnIndex(COL_URL));
		street = c.getString(c.getColumnIndex(COL_STREET));
		city = c.getString(c.getColumnIndex(COL_CITY));
		country = c.getString(c.getColumnIndex(COL_COUNTRY));
		zip = c.getString(c.getColumnIndex(COL_ZIP));
		more = c.getString(c.getColumnIndex(COL_MORE));
	}
	
	@Override
	public int compareTo(final BaseItem another) {
		return super.compareTo(another);
	}
	
	@Override
	public void insert(SQLiteDatabase db) {
		super.insert(db);
		ContentValues values = new ContentValues();
		// key comes from BaseItem and joins this row to the base entry written by super.insert.
		values.put("key",						key);
		values.put(COL_DESCRIPTION,				description);
		values.put(COL_BANNER,					banner);
		values.put(COL_EMAIL,					email);
		values.put(COL_TELEPHONE, 				telephone);
		values.put(COL_PRICE, 	 				price);
		values.put(COL_HOURS, 	 				hours);
		values.put(COL_URL, 	 				url);
		values.put(COL_STREET, 		 			street);
		values.put(COL_CITY,					city);
		values.put(COL_COUNTRY,					country);
		values.put(COL_ZIP,					 	zip);
		values.put(COL_MORE,					more);
		db.insert("item", null, values);
	}
	
	/**
	 * Builds a postal address from its non-empty parts and returns "" if all three are empty. For
	 * example, zip "N1", city "London" and street "High St" give "High St\nN1 - London", while a
	 * street alone gives just "High St".
	 */
	public String getAddress() {
		String rv = "";
		if(zip != null && zip.length() > 0) {
			rv = zip;
		} 
		if(city != null && city.length() > 0) {
			if(rv.length() > 0) {
				rv += " - ";
			}
			rv += city;
		}
		if(street != null && street.length() > 0) {
			if(rv.length() > 0) {
				rv = street + "\n" + rv;
			} else {
				rv = street;
			}
		}
		return rv;
	}
	
	@Override
	public String toString() {
		final String NL = System.getProperty("line.separator");
		String rv = getClass().getName() + " {" + NL;
		
		rv += " Banner: " + banner + NL;
		rv += " Email: " + email + NL;
		rv += " Telephone: " + telephone + NL;
		rv += " Price: " + price + NL;
		rv += " Hours: " + hours + NL;
		rv += " Url: " + url + NL;
		rv += " Street: " + street + NL;
		rv += " City: " + city + NL;
		rv += " Country: " + country + NL;
		rv += " Zip: " + zip + NL;
		rv += " More: " + more + NL;
		rv += " Description: " + description + NL;
		// The base class's dump goes first, so its fields appear before this class's fields inside
		// the braces.
		rv = super.toString() + NL + rv;
		
		rv += "}";
		
		return rv;
	}

	/**
	 * Counts as present only when the value is non-null and non-empty.
	 */
	public boolean hasEmail() {
		return email != null && email.length() != 0;
	}

	public boolean hasTelephone() {
		return telephone != null && telephone.length() != 0;
	}

}
