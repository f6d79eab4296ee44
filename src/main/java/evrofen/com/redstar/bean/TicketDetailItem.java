/*
 * Builds the detail view of one ticket from a JSON object. The TicketItem constructor fills the
 * shared fields first; this class adds title, limits, the main shop's name and address, the rules
 * note, and a list of further shops. getLimit formats the purchase caps as text.
 */
package evrofen.com.redstar.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDetailItem extends TicketItem
{
	public String title;
	public String use_limit;
	public String use_range;
	public String use_range_type = "";
	public long start_date;
	public long end_date;
	public int limit_user;
	public int limit_day;
	public int limit_month;
	public String main;
	public String address;
	public String rule;
	public String remaind;
	/**
	 * Created empty at declaration, so it is non-null even when parsing stops early.
	 */
	public ArrayList<AddressBean> more = new ArrayList<>();

	public TicketDetailItem(JSONObject jo)
	{
		// Must run first, so the inherited fields are set before the keys below are read.
		super(jo);

		try
		{
			title = jo.getString("title");
			use_limit = jo.getString("use_limit");
			use_range = jo.getString("use_range");
			// A string here, hiding the int use_range_type in TicketItem, which is parsed from the
			// same key.
			use_range_type = jo.getString("use_range_type");
			start_date = jo.getLong("start_date");
			end_date = jo.getLong("end_date");
			limit_user = jo.getInt("limit_user");
			limit_day = jo.getInt("limit_day");
			limit_month = jo.getInt("limit_month");
			// main_shop must be an object with name and address. Otherwise JSONException stops
			// parsing before rule, remaind and more are filled.
			main = jo.getJSONObject("main_shop").getString("name");
			address = jo.getJSONObject("main_shop").getString("address");
			// The JSON key is note, stored under the name rule.
			rule = jo.getString("note");
			remaind = jo.getString("remaind");

			// Each element becomes an AddressBean. An element missing any of its four keys ends
			// the loop, keeping the shops already added.
			JSONArray jmore = jo.getJSONArray("more_shop");
			for (int i = 0; i < jmore.length(); i++)
			{
				AddressBean item = new AddressBean();
				JSONObject jaddress = jmore.getJSONObject(i);
				item.name = jaddress.getString("name");
				item.address = jaddress.getString("address");
				item.lat = jaddress.getString("lat");
				item.lng = jaddress.getString("lng");
				more.add(item);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same logic as CouponsBean.getLimit. For example, limit_day=3 with the other caps at zero
	 * gives a single line and no trailing newline.
	 */
	public String getLimit()
	{
		if (limit_user==0&&limit_day==0&&limit_month==0)
			return "不限";

		String limit = "";
		if(limit_user>0)
			limit = "每人限购" + this.limit_user + "张\n";
		if(limit_day > 0)
			limit += "每日限购" + this.limit_day + "张\n";
		if(limit_month > 0)
			limit += "每月限购" + this.limit_month + "张\n";
		return limit.substring(0,limit.length()-1);
	}
}
