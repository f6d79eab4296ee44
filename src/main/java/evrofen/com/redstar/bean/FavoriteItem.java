/*
 * Fills a favourite coupon entry from a JSON object, with keys matching the field names.
 */
package evrofen.com.redstar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItem
{
	public String id;
	public String title;
	public long start_date;
	public long end_date;
	public String point;
	public String price;
	public String use_range;
	public String type;
	public int amount;
	public int remaind;
	public String use_limit;
	public String discount;
	public String use_range_type = "";

	/**
	 * The keys are read in order. If one is missing or has the wrong type, JSONException stops the
	 * reads there, so every later field keeps its default.
	 */
	public FavoriteItem(JSONObject jo)
	{
		try 
		{
			id = jo.getString("id");
			title = jo.getString("title");
			start_date = jo.getLong("start_date");
			end_date = jo.getLong("end_date");
			point = jo.getString("point");
			price = jo.getString("price");
			use_range = jo.getString("use_range");
			type = jo.getString("type");
			// amount arrives as a string and is parsed here. A non-numeric value throws
			// NumberFormatException, which the JSONException handler does not catch.
			amount = Integer.parseInt(jo.getString("amount"));
			remaind = jo.getInt("remaind");
			use_limit = jo.getString("use_limit");
			discount = jo.getString("discount");
			use_range_type = jo.getString("use_range_type");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
