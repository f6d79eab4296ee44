/*
 * Base class for ticket entries parsed from a JSON object. It holds id, title, dates, type,
 * discount, usage and remaining counts, points, and refund and status flags. TicketDetailItem and
 * RefundDetailItem call this constructor first and then parse their own extra keys.
 */
package evrofen.com.redstar.bean;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketItem implements Serializable
{
    public String id;
    public String shop;
    public Date start;
    public Date end;
    public String type;
    public String amount;//每次使用的张数
    public String discount;
    public int remaind;
    public String scope;
    public int point;
    public String refund;
    /**
     * canRefund and status default to empty strings, and use_range_type to 0, so they have a value
     * when their keys are absent.
     */
    public String canRefund = "";
    public String status = "";
    public int use_range_type = 0;

    /**
     * Required keys are read in order, and the first missing or mistyped one skips the rest,
     * leaving defaults.
     */
    public TicketItem(JSONObject jo)
    {
        try
        {
            id = jo.getString("id");
            shop = jo.getString("title");
            // The JSON dates are in seconds and Date expects milliseconds. A value of 60 becomes
            // 60000.
            start = new Date(jo.getLong("start_date") * 1000);
            end = new Date(jo.getLong("end_date") * 1000);
            type = jo.getString("type");
            discount = jo.getString("discount");
            // amount is filled from use_limit, and scope from use_range.
            amount = jo.getString("use_limit");
            scope = jo.getString("use_range");
            remaind = jo.getInt("remaind");
            // optInt yields 0 when point is absent or not a number, so it never stops parsing.
            point = jo.optInt("point");

            // return_type, refund and status are optional and are read only when present.
            if (jo.has("return_type"))
                canRefund = jo.getString("return_type");
            if (jo.has("refund"))
                refund = jo.getString("refund");
            if (jo.has("status"))
                status = jo.getString("status");
            // Read last, so a failure on any earlier required key leaves it at 0.
            use_range_type = jo.getInt("use_range_type");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
