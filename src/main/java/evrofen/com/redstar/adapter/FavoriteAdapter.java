/*
 * Binds a list of favorite discount entries to the rows of an AdapterView, inflating the
 * discount_item layout once per row view and caching its children in an inner holder stored as the
 * view's tag. getView puts the current row's holder in a shared field, fills in text according to
 * the item's type code, and then calls setLimitColor and setBackGroundColor, which style that same
 * holder. Those two helpers are therefore only valid right after getView has assigned it. Styling
 * depends on two item values: whether remaind is zero and whether point equals "0". Tapping a row
 * starts DiscountDetilsActivity with the item's id as the "id" extra.
 */
package evrofen.com.redstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evrofen.com.redstar.R;
import evrofen.com.redstar.activity.DiscountDetilsActivity;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.FavoriteItem;
import evrofen.com.redstar.util.ContentUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Adapter for favorite items; one instance serves every visible row and rebinds recycled row views
 * in getView.
 */
public class FavoriteAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is stored, not copied, so getCount and getView see later changes to it.
     * The AdapterView only redraws after notifyDataSetChanged.
     */
    private ArrayList<FavoriteItem> list;
    private DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Holder of the row being bound; getView overwrites it on every call, and both styling helpers
     * read it instead of taking the holder as a parameter.
     */
    ViewHodler hodler;

    /**
     * Both arguments are kept for the adapter's lifetime; the context is used to inflate rows,
     * resolve colors and drawables, and start the detail activity.
     */
    public FavoriteAdapter(Context c, ArrayList<FavoriteItem> list) {
        context = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Row count always follows the current size of the shared list.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0; the click handler in getView reads item.id from the
        // FavoriteItem instead.
        return 0;
    }

    /**
     * Colors the right-hand range label (you) by range type code "1" to "5". getView passes "5"
     * for items with nothing remaining, whatever their real range type.
     */
    private void setLimitColor(String useRangeType) {
        // A code outside "1" to "5" matches no case, so the label keeps whatever colors it had,
        // which on a recycled row are the previous item's. A null code throws
        // NullPointerException, because switch on a String calls hashCode.
        switch (useRangeType) {
            case "1":
                hodler.you.setBackgroundColor(context.getResources().getColor(R.color.quanpin));
                hodler.you.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                break;
            case "2":
                hodler.you.setBackgroundColor(context.getResources().getColor(R.color.xianzhipin));
                hodler.you.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                break;
            case "3":
                hodler.you.setBackgroundColor(context.getResources().getColor(R.color.teding));
                hodler.you.setTextColor(context.getResources().getColor(R.color.tedingfont));
                break;
            case "4":
                hodler.you.setBackgroundColor(context.getResources().getColor(R.color.shuang11));
                hodler.you.setTextColor(context.getResources().getColor(R.color.shuang11font));
                break;
            case "5":
                hodler.you.setBackgroundColor(context.getResources().getColor(R.color.other));
                hodler.you.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                break;
        }
    }

    /**
     * Picks one of four row styles from two tests: remaind == 0 and point equal to "0". Remaining
     * 0 with point "0" gives qbg_5, remaining 0 with another point gives qbg_2, remaining above 0
     * with point "0" gives qbg_3, and remaining above 0 with another point gives qbg_1. Each
     * branch sets visibility and colors explicitly so a recycled row carries nothing over.
     */
    private void setBackGroundColor(int position) {
        // A zero count selects the grey other_two palette and shows youxia2 in place of youxia.
        if (list.get(position).remaind == 0) {
            // Calling equals on the literal means a null point counts as not "0" and falls to the
            // branch that shows the points block.
            if ("0".equals(list.get(position).point)) {
                hodler.youxia.setVisibility(View.GONE);
                hodler.rl1.setVisibility(View.GONE);
                hodler.youxia2.setVisibility(View.VISIBLE);
                hodler.time.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.time_start.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.time_end.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.tv1.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.title.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.qian.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.zhe.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.dis.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.man_tv.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.dis_tv.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.amount.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.zong.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qbg_5));
            } else {
                hodler.point.setText(list.get(position).point);
                hodler.rl1.setVisibility(View.VISIBLE);
                hodler.youxia.setVisibility(View.GONE);
                hodler.youxia2.setVisibility(View.VISIBLE);
                hodler.time.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.time_start.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.time_end.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.point.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.tv1.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.title.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.qian.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.zhe.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.dis.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.man_tv.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.dis_tv.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.amount.setTextColor(context.getResources().getColor(R.color.other_two));
                hodler.zong.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qbg_2));
            }
        } else {
            // Items with some remaining use time_02 for the date texts when point is "0" and
            // time_01 otherwise, with defaulttxt for the other texts.
            if ("0".equals(list.get(position).point)) {
                hodler.rl1.setVisibility(View.GONE);
                hodler.youxia.setVisibility(View.VISIBLE);
                hodler.youxia2.setVisibility(View.GONE);
                hodler.time.setTextColor(context.getResources().getColor(R.color.time_02));
                hodler.time_start.setTextColor(context.getResources().getColor(R.color.time_02));
                hodler.time_end.setTextColor(context.getResources().getColor(R.color.time_02));
                hodler.point.setTextColor(context.getResources().getColor(R.color.time_02));
                hodler.tv1.setTextColor(context.getResources().getColor(R.color.time_02));
                hodler.title.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.qian.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.dis_tv.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.man_tv.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.amount.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.dis.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.zhe.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.zong.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qbg_3));
            } else {
                hodler.rl1.setVisibility(View.VISIBLE);
                hodler.youxia.setVisibility(View.VISIBLE);
                hodler.youxia2.setVisibility(View.GONE);
                hodler.time.setTextColor(context.getResources().getColor(R.color.time_01));
                hodler.time_start.setTextColor(context.getResources().getColor(R.color.time_01));
                hodler.time_end.setTextColor(context.getResources().getColor(R.color.time_01));
                hodler.point.setTextColor(context.getResources().getColor(R.color.time_01));
                hodler.tv1.setTextColor(context.getResources().getColor(R.color.time_01));
                hodler.zhe.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.title.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.qian.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.dis_tv.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.man_tv.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.amount.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.dis.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                hodler.zong.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qbg_1));

            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated and its holder built only for a new row. A recycled view already
        // carries its holder as its tag, so findViewById is not repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.discount_item, null);
            hodler = new ViewHodler(convertView);
            convertView.setTag(hodler);

        } else {
            // Assumes every recycled convertView came from this adapter, since the tag is cast to
            // ViewHodler.
            hodler = (ViewHodler) convertView.getTag();
        }
        final FavoriteItem item = list.get(position);
        // The listener is replaced on every bind because it captures this position's item; keeping
        // the old one on a recycled view would open the previous item's id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DiscountDetilsActivity.class);
                intent.putExtra("id", item.id);
                context.startActivity(intent);
            }
        });

        // Scratch value for the discount text; only types "2" and "4" reformat it.
        String dis;
        hodler.time.setText("有效期");
        // Type codes "1" to "4" each set the zuo label, the visibility of qian, zhe and ll03, and
        // the texts. Any other code, or a type that does not match, skips all of that and also
        // skips setBackGroundColor, so the recycled view keeps the earlier row's values. A null
        // type throws NullPointerException.
        switch (list.get(position).type) {
            case "1":
                // Types "1" and "2" show ll03 and fill amount with use_limit and man_tv; types "3"
                // and "4" hide ll03 and leave those texts untouched.
                hodler.ll03.setVisibility(View.VISIBLE);
                hodler.zhe.setVisibility(View.GONE);
                hodler.qian.setVisibility(View.VISIBLE);
                hodler.dis_tv.setText(list.get(position).discount);
                hodler.amount.setText(list.get(position).use_limit);
                // With nothing remaining, the zuo label turns grey and the range label is forced
                // to style "5". Otherwise each type has its own zuo color and the item's
                // use_range_type drives setLimitColor.
                if (list.get(position).remaind == 0) {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(R.color.other_two));
                    hodler.zuo.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                    setLimitColor("5");
                } else {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(R.color.manjian));
                    hodler.zuo.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                    setLimitColor(list.get(position).use_range_type);
                }
                hodler.zuo.setText("满减");
                hodler.you.setText(list.get(position).use_range);
                hodler.point.setText(list.get(position).point);
                hodler.dis.setText("使用");
                hodler.man_tv.setText("满");
                // tv1 shows the remaind count wrapped in fixed text, for example 3 becomes
                // "(剩余3张)".
                hodler.tv1.setText("(剩余" + list.get(position).remaind + "张)");
                // Must run after the texts above are set: it overwrites colors and, in one branch,
                // sets point's text again.
                setBackGroundColor(position);
                break;
            case "2":
                hodler.ll03.setVisibility(View.VISIBLE);
                hodler.zhe.setVisibility(View.VISIBLE);
                hodler.qian.setVisibility(View.GONE);
                dis = list.get(position).discount;
                if (list.get(position).remaind == 0) {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(R.color.other_two));
                    hodler.zuo.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                    setLimitColor("5");
                } else {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(R.color.manzhe));
                    hodler.zuo.setTextColor(context.getResources().getColor(R.color.manzhe_fomt));
                    setLimitColor(list.get(position).use_range_type);
                }
                hodler.zuo.setText("满折");
                // Converts a discount digit string to a decimal. If it ends in "0", only the first
                // character is kept: "80" becomes "8", and "100" becomes "1". A single digit gets
                // a leading "0.": "5" becomes "0.5". Anything longer gets a point after its first
                // character: "85" becomes "8.5" and "855" becomes "8.55".
                if (dis.endsWith("0")) {
                    dis = dis.substring(0, 1);
                } else if (dis.length() <= 1) {
                    dis = "0." + dis;
                } else {
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
                hodler.dis_tv.setText(dis);
                hodler.amount.setText(list.get(position).use_limit);
                hodler.you.setText(list.get(position).use_range);
                hodler.point.setText(list.get(position).point);
                hodler.dis.setText("使用");
                hodler.man_tv.setText("满");
                hodler.tv1.setText("(剩余" + list.get(position).remaind + "张)");
                setBackGroundColor(position);
                break;
            case "3":
                // Types "3" and "4" set neither amount nor man_tv nor dis; those views keep their
                // earlier values while ll03 is hidden.
                hodler.ll03.setVisibility(View.GONE);
                hodler.zhe.setVisibility(View.GONE);
                hodler.qian.setVisibility(View.VISIBLE);
                if (list.get(position).remaind == 0) {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(R.color.other_two));
                    hodler.zuo.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                    setLimitColor("5");
                } else {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(R.color.lijian));
                    hodler.zuo.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                    setLimitColor(list.get(position).use_range_type);
                }
                hodler.zuo.setText("立减");
                hodler.dis_tv.setText(list.get(position).discount);
                hodler.you.setText(list.get(position).use_range);
                hodler.point.setText(list.get(position).point);
                hodler.tv1.setText("(剩余" + list.get(position).remaind + "张)");
                setBackGroundColor(position);
                break;
            case "4":
                dis = list.get(position).discount;
                hodler.ll03.setVisibility(View.GONE);
                hodler.zhe.setVisibility(View.VISIBLE);
                hodler.qian.setVisibility(View.GONE);
                if (list.get(position).remaind == 0) {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(R.color.other_two));
                    hodler.zuo.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                    setLimitColor("5");

                } else {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(R.color.lizhe));
                    hodler.zuo.setTextColor(context.getResources().getColor(R.color.lizhe_tv));
                    setLimitColor(list.get(position).use_range_type);
                }
                hodler.zuo.setText("立折");
                hodler.you.setText(list.get(position).use_range);
                hodler.point.setText(list.get(position).point);
                hodler.tv1.setText("(剩余" + list.get(position).remaind + "张)");

                // Same conversion as type "2": "90" shows as "9" and "75" as "7.5".
                if (dis.endsWith("0")) {
                    dis = dis.substring(0, 1);
                } else if (dis.length() <= 1) {
                    dis = "0." + dis;
                } else {
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
                hodler.dis_tv.setText(dis);
                setBackGroundColor(position);
                break;
        }
        // Title and dates are set for every row, even when the type matches no case above.
        hodler.title.setText(list.get(position).title);
        // start_date and end_date are turned into display strings by ContentUtil.getDateToString.
        hodler.time_start.setText(ContentUtil.getDateToString(item.start_date));
        hodler.time_end.setText(ContentUtil.getDateToString(item.end_date));
        return convertView;
    }

    /**
     * Caches the child views of one discount_item row so that binding does not search the view
     * tree again; one instance lives in each row view's tag.
     */
    private class ViewHodler {
        private View isRemain;

        private TextView time;
        private TextView number;
        private TextView title;
        private TextView time_start;
        private TextView time_end;
        private LinearLayout ll01;
        private LinearLayout ll02;
        private LinearLayout ll03;
        private TextView dis_tv;
        private TextView dis;
        private ImageView icon;
        private TextView point;
        private LinearLayout rl;
        private TextView tv;
        private TextView tv1;
        private RelativeLayout rl1;
        private ImageView iv;
        private TextView type;
        private ImageView type_pic;
        private TextView tv2;
        private RelativeLayout youxia, youshang;
        private TextView zuo, you;
        private LinearLayout zong;
        private TextView amount;
        private RelativeLayout youxia2;
        private ImageView xiabiao;
        private TextView qian;
        private TextView zhe;
        private TextView man_tv;

        /**
         * Looks up the children once per inflated row. Views not found in the layout come back
         * null, and the binding code calls methods on them without checking.
         */
        public ViewHodler(View view) {
            title = (TextView) view.findViewById(R.id.discount_shop);
            time_start = (TextView) view.findViewById(R.id.discount_from);
            time_end = (TextView) view.findViewById(R.id.discount_to);
            time = (TextView) view.findViewById(R.id.discount_time);
            number = (TextView) view.findViewById(R.id.discount_item_munber);
            ll01 = (LinearLayout) view.findViewById(R.id.discount_item_ll01);
            ll03 = (LinearLayout) view.findViewById(R.id.discount_item_ll03);
            dis = (TextView) view.findViewById(R.id.price01);
            dis_tv = (TextView) view.findViewById(R.id.discount_discount);
            // The shared MyApplication.font is applied here once, so recycled rows keep it without
            // setting it again in getView.
            dis_tv.setTypeface(MyApplication.font);
            point = (TextView) view.findViewById(R.id.money_mymoney);
            point.setTypeface(MyApplication.font);
            icon = (ImageView) view.findViewById(R.id.iv001);
            rl = (LinearLayout) view.findViewById(R.id.you);
            rl1 = (RelativeLayout) view.findViewById(R.id.rlmoney);
            tv1 = (TextView) view.findViewById(R.id.tv_residue);
            // iv and xiabiao below are both looked up with R.id.xiabiao, so they refer to the same
            // view.
            iv = (ImageView) view.findViewById(R.id.xiabiao);
            youxia = (RelativeLayout) view.findViewById(R.id.youxia);
            youshang = (RelativeLayout) view.findViewById(R.id.youshang);
            zuo = (TextView) view.findViewById(R.id.tv_zuo);
            you = (TextView) view.findViewById(R.id.tv_you);
            zong = (LinearLayout) view.findViewById(R.id.zong);
            amount = (TextView) view.findViewById(R.id.discount_amount);
            youxia2 = (RelativeLayout) view.findViewById(R.id.youxia2);
            xiabiao = (ImageView) view.findViewById(R.id.xiabiao);
            qian = (TextView) view.findViewById(R.id.discount_measure_amount);
            zhe = (TextView) view.findViewById(R.id.discount_measure_zhe);
            man_tv = (TextView) view.findViewById(R.id.discount_man);
        }
    }
}
