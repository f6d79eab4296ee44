/*
 * Builds refund details from a JSON object. The TicketItem constructor fills the shared fields
 * first, then this class adds refund dates, codes and reasons, some taken from a nested order
 * object. Several fields share names with TicketItem fields and hide them, so which value a caller
 * sees depends on the reference type.
 */
package evrofen.com.redstar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundDetailItem extends TicketItem
{
    public String point;
    public String price;
    public long start_date;
    public long end_date;
    public String use_limit;
    public String use_range;
    public String use_range_type = "";
    public String apply_time;
    public String check_time;
    public String finish_time;
    public String title;
    public String code;
    public String refund;
    public String buy;
    public String pay;
    public String refund_fail;
    public String apply_fail;

    /**
     * Reads point and price only when present. The keys after them are required, and a missing key
     * ends parsing at that point, leaving the later fields null.
     */
    public RefundDetailItem(JSONObject jo) {
        // Must run first. It fills the inherited id, dates, type and other shared fields from the
        // same object.
        super(jo);

        try {

            // This String point hides the int point in TicketItem, so both are set from the same
            // key.
            if (jo.has("point"))
                point = jo.getString("point");
            if (jo.has("price"))
                price = jo.getString("price");
            use_limit = jo.getString("use_limit");
            use_range = jo.getString("use_range");
            // Stored as a string here, hiding the int use_range_type that TicketItem parses from
            // the same key.
            use_range_type = jo.getString("use_range_type");
            start_date = jo.getLong("start_date");
            end_date = jo.getLong("end_date");
            // JSON key names differ from the field names: applydate, checkdate and finishtime map
            // to the three time fields.
            apply_time = jo.getString("applydate");
            check_time = jo.getString("checkdate");
            finish_time = jo.getString("finishtime");
            title = jo.getString("title");
            code = jo.getString("code");
            refund = jo.getString("refund");

            // The order object is optional, and so is each of its four keys. An absent key leaves
            // that field null rather than failing.
            if (jo.has("order")) {
                JSONObject jorder = jo.getJSONObject("order");
                if (jorder.has("exchange_type"))
                    buy = jorder.getString("exchange_type");
                if (jorder.has("pay_way"))
                    pay = jorder.getString("pay_way");
                if (jorder.has("refund_return_reason"))
                    refund_fail = jorder.getString("refund_return_reason");
                if (jorder.has("returnreason"))
                    apply_fail = jorder.getString("returnreason");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
