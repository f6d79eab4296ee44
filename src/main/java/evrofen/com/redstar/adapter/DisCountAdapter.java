/*
 * Feeds a list widget with coupon rows. getView inflates or recycles a discount_item row, keeps
 * its child views in a ViewHodler stored as the row's tag, and fills them from the CouponsListBean
 * at that position. The holder of the row being bound sits in the shared hodler field, which
 * setLimitColor and setBackGroundColor read, so those two helpers only work while getView is
 * binding a row. The coupon's type code chooses which label, amount and discount views appear. Its
 * remaind count and point value choose the colours and background drawable. Tapping a row opens
 * DiscountDetilsActivity with the coupon id.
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
import evrofen.com.redstar.bean.CouponsListBean;
import evrofen.com.redstar.util.ContentUtil;

import java.util.List;

public class DisCountAdapter extends BaseAdapter {
    private Context context;
    private List<CouponsListBean> list;
    /**
     * Holder of the row currently being bound; getView overwrites it on every call and the two
     * colour helpers read it, so it is not tied to any one row.
     */
    ViewHodler hodler;
    /**
     * Keeps the given list by reference; getCount, getItem and every bind index into it, so it
     * must not be null.
     */
    public DisCountAdapter(Context context,List<CouponsListBean> list) {
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        // Sized from the current list, so the row count follows whatever updateData last supplied.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular coupon.
        return position;
    }


    /**
     * Swaps in the new list reference and asks the widget to rebind its rows, which runs getView
     * again against the new data.
     */
    public void updateData(List<CouponsListBean> list){
        this.list=list;
        notifyDataSetChanged();
    }

    /**
     * Colours the hodler.you label from a range code "1" to "5"; getView passes "5" for coupons
     * with none left and the coupon's use_range_type otherwise. Any other code matches no case and
     * leaves the label's colours as they were, which on a recycled row are the previous row's.
     */
    private void setLimitColor(String data){
        switch (data) {
            case "1":
                hodler.you.setBackgroundColor(context.getResources().getColor(
                        R.color.quanpin));
                hodler.you.setTextColor(context.getResources().getColor(
                        R.color.defaulttxt));
                break;

            case "2":
                hodler.you.setBackgroundColor(context.getResources().getColor(
                        R.color.xianzhipin));
                hodler.you.setTextColor(context.getResources().getColor(
                        R.color.defaulttxt));
                break;
            case "3":
                hodler.you.setBackgroundColor(context.getResources().getColor(
                        R.color.teding));
                hodler.you.setTextColor(context.getResources().getColor(
                        R.color.tedingfont));
                break;
            case "4":
                hodler.you.setBackgroundColor(context.getResources().getColor(
                        R.color.shuang11));
                hodler.you.setTextColor(context.getResources().getColor(
                        R.color.shuang11font));
                break;
            case "5":
                hodler.you.setBackgroundColor(context.getResources().getColor(
                        R.color.other));
                hodler.you.setTextColor(context.getResources().getColor(
                        R.color.defaulttxt));
                break;

            default:
                break;
        }

    }
    /**
     * Picks one of four looks for the bound row from two tests: whether remaind is 0 and whether
     * point equals the string "0". Only the exact string "0" counts as no points; null or any
     * other value, such as "10", takes a branch that shows rl1. Every branch sets the visibility
     * of rl1, youxia and youxia2, most text colours and the zong background.
     */
    private void setBackGroundColor(int position){
        if ( list.get(position).remaind == 0) {
            // None left and no points: the points area rl1 is hidden, youxia2 replaces youxia,
            // texts turn other_two and the background is qbg_5.
            if("0".equals(list.get(position).point)){
                hodler.youxia.setVisibility(View.GONE);
                hodler.rl1.setVisibility(View.GONE);
                hodler.youxia2.setVisibility(View.VISIBLE);
                hodler.time.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.time_start.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.time_end.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.tv1.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.title.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.qian.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.zhe.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.dis.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.man_tv.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.dis_tv.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.amount.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.zong.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.qbg_5));
            }else
            {
                // None left but with points: rl1 shows the point value, youxia2 replaces youxia,
                // texts turn other_two and the background is qbg_2.
                hodler.point.setText(list.get(position).point);
                hodler.rl1.setVisibility(View.VISIBLE);
                hodler.youxia.setVisibility(View.GONE);
            hodler.youxia2.setVisibility(View.VISIBLE);
            hodler.time.setTextColor(context.getResources().getColor(
                    R.color.other_two));
            hodler.time_start.setTextColor(context.getResources().getColor(
                    R.color.other_two));
            hodler.time_end.setTextColor(context.getResources().getColor(
                    R.color.other_two));
                hodler.point.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.tv1.setTextColor(context.getResources().getColor(
                        R.color.other_two));
            hodler.title.setTextColor(context.getResources().getColor(
                    R.color.other_two));
            hodler.qian.setTextColor(context.getResources().getColor(
                    R.color.other_two));
            hodler.zhe.setTextColor(context.getResources().getColor(
                    R.color.other_two));
            hodler.dis.setTextColor(context.getResources().getColor(
                    R.color.other_two));
                hodler.man_tv.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.dis_tv.setTextColor(context.getResources().getColor(
                        R.color.other_two));
                hodler.amount.setTextColor(context.getResources().getColor(
                        R.color.other_two));
            hodler.zong.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.qbg_2));
        }
    }else{//正常的、还有剩余张

        // Coupons left and no points: rl1 is hidden, youxia is shown instead of youxia2, time
        // texts use time_02, main texts use defaulttxt and the background is qbg_3.
        if (("0").equals(list.get(position).point)) {//没有积分
            hodler.rl1.setVisibility(View.GONE);
            hodler.youxia.setVisibility(View.VISIBLE);
            hodler.youxia2.setVisibility(View.GONE);
            hodler.time.setTextColor(context.getResources().getColor(
                    R.color.time_02));
            hodler.time_start.setTextColor(context.getResources().getColor(
                    R.color.time_02));
            hodler.time_end.setTextColor(context.getResources().getColor(
                    R.color.time_02));
            hodler.point.setTextColor(context.getResources().getColor(
                    R.color.time_02));
            hodler.tv1.setTextColor(context.getResources().getColor(
                    R.color.time_02));
            hodler.title.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.qian.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.dis_tv.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.man_tv.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.amount.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.dis.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.zhe.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.zong.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.qbg_3));
        } else {//有积分
            // Coupons left with points: rl1 and youxia are both visible, time texts use time_01,
            // main texts use defaulttxt and the background is qbg_1.
            hodler.rl1.setVisibility(View.VISIBLE);
            hodler.youxia.setVisibility(View.VISIBLE);
            hodler.youxia2.setVisibility(View.GONE);
            hodler.time.setTextColor(context.getResources().getColor(
                    R.color.time_01));
            hodler.time_start.setTextColor(context.getResources().getColor(
                    R.color.time_01));
            hodler.time_end.setTextColor(context.getResources().getColor(
                    R.color.time_01));
            hodler.point.setTextColor(context.getResources().getColor(
                    R.color.time_01));
            hodler.tv1.setTextColor(context.getResources().getColor(
                    R.color.time_01));
            hodler.zhe.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.title.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.qian.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.dis_tv.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.man_tv.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.amount.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.dis.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
            hodler.zong.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.qbg_1));

           }



       }
    }


@Override
public View getView(final int position, View convertView, ViewGroup parent) {

    // Recycling: a fresh row is inflated and its holder built and stored as the tag, while a
    // reused row gets its holder back from the tag. The findViewById lookups and typeface setup in
    // ViewHodler therefore run once per inflated row, not once per bind.
    if (convertView == null) {
        // Inflating with a null parent means the inflater applies no layout parameters from the
        // row's root XML element.
        convertView = LayoutInflater.from(context).inflate(R.layout.discount_item, null);
        hodler = new ViewHodler(convertView);
        convertView.setTag(hodler);
    } else {
        hodler = (ViewHodler) convertView.getTag();
    }
    // A new listener is set on every bind so it captures this call's position; a recycled view
    // keeping its old listener would open the coupon it showed before. The id is read from the
    // list field at click time, so after updateData it comes from the new list.
    convertView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(context, DiscountDetilsActivity.class);
            intent.putExtra("id", list.get(position).id);
            context.startActivity(intent);

        }
    });


    // The time label text is reset on every bind, before the type-specific setup.
    hodler.time.setText("有效期");

    // Each of the four known type codes sets which of ll03, zhe and qian is shown, the zuo label
    // and its colours, the discount text and the remaining count, then calls setBackGroundColor. A
    // null type throws NullPointerException from the string switch. Any other code skips all of
    // this, leaving those views as the recycled row had them.
    switch (list.get(position).type) {
        case "1"://满减


                // Type 1 shows ll03 and the qian unit and hides zhe; discount and use_limit are
                // shown as given.
                hodler.ll03.setVisibility(View.VISIBLE);
                hodler.zhe.setVisibility(View.GONE);
                hodler.qian.setVisibility(View.VISIBLE);
            hodler.dis_tv.setText(list.get(position).discount);
            hodler.amount.setText(list.get(position).use_limit);
                // With none left the zuo label turns other_two and setLimitColor gets "5" whatever
                // the coupon's own range type is.
                if (list.get(position).remaind== 0) {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(
                            R.color.other_two));
                    hodler.zuo.setTextColor(context.getResources().getColor(
                            R.color.defaulttxt));
                    setLimitColor("5");

                } else {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(
                            R.color.manjian));
                    hodler.zuo.setTextColor(context.getResources().getColor(
                            R.color.defaulttxt));
                    setLimitColor(list.get(position).use_range_type);
                }
            // Overrides the text colour setLimitColor just chose, so for this type the you label's
            // text always uses defaulttxt.
            hodler.you.setTextColor(context.getResources().getColor(
                    R.color.defaulttxt));
                hodler.zuo.setText("满减");

            hodler.you.setText(list.get(position).use_range);
            hodler.point.setText(list.get(position).point);
            hodler.dis.setText("使用");
            hodler.man_tv.setText("满");
            // The remaining count is shown in parentheses; remaind 0 also drives the grey branches
            // in setBackGroundColor.
            hodler.tv1.setText("(剩余" + list.get(position).remaind + "张)");
            setBackGroundColor(position);
            break;
        case "2"://满折

                // Type 2 shows ll03 and the zhe unit and hides qian; with coupons left, zuo gets
                // the manzhe colours.
                hodler.ll03.setVisibility(View.VISIBLE);
                hodler.zhe.setVisibility(View.VISIBLE);
                hodler.qian.setVisibility(View.GONE);
                if (list.get(position).remaind== 0) {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(
                            R.color.other_two));
                    hodler.zuo.setTextColor(context.getResources().getColor(
                            R.color.defaulttxt));
                    setLimitColor("5");
                } else {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(
                            R.color.manzhe));
                    hodler.zuo.setTextColor(context.getResources().getColor(
                            R.color.manzhe_fomt));
                    setLimitColor(list.get(position).use_range_type);
                }

                hodler.zuo.setText("满折");
            // The discount string is turned into a decimal with a point after its first character:
            // "85" gives "8.5". A value ending in 0 keeps only its first character, so "80" gives
            // "8" and "100" gives "1". A single non-zero digit gets a leading "0.", so "5" gives
            // "0.5".
            String data = list.get(position).discount;
            String num = "";

            if(data.endsWith("0")){
                num =data.substring(0, 1);
            }else
            {
                if(data.length()<=1){
                    num ="0."+data;
                }else{

                    num =data.substring(0, 1)+"."+data.substring(1);
                }
            }

            hodler.dis_tv.setText(num);

            hodler.amount.setText(list.get(position).use_limit);
            hodler.you.setText(list.get(position).use_range);
            hodler.point.setText(list.get(position).point);
            hodler.dis.setText("使用");
            hodler.man_tv.setText("满");

            hodler.tv1.setText("(剩余" + list.get(position).remaind + "张)");
            setBackGroundColor(position);
            break;
        // Type 3 hides ll03 and zhe, shows qian, and sets no use_limit amount, dis or man_tv text.
        case "3"://立减
                hodler.ll03.setVisibility(View.GONE);
                hodler.zhe.setVisibility(View.GONE);
                hodler.qian.setVisibility(View.VISIBLE);
                if (list.get(position).remaind == 0) {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(
                            R.color.other_two));
                    hodler.zuo.setTextColor(context.getResources().getColor(
                            R.color.defaulttxt));
                    setLimitColor("5");
                } else {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(
                            R.color.lijian));
                    hodler.zuo.setTextColor(context.getResources().getColor(
                            R.color.defaulttxt));
                    setLimitColor(list.get(position).use_range_type);
                }

                hodler.zuo.setText("立减");

            hodler.dis_tv.setText(list.get(position).discount);

            hodler.you.setText(list.get(position).use_range);
            hodler.point.setText(list.get(position).point);

                hodler.tv1.setText("(剩余"+list.get(position).remaind+"张)");
                setBackGroundColor(position);
            break;
        // Type 4 hides ll03 and qian and shows zhe; like type 3 it sets no use_limit amount.
        case "4"://立折
                hodler.ll03.setVisibility(View.GONE);
                hodler.zhe.setVisibility(View.VISIBLE);
                hodler.qian.setVisibility(View.GONE);
                if (list.get(position).remaind== 0) {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(
                            R.color.other_two));
                    hodler.zuo.setTextColor(context.getResources().getColor(
                            R.color.defaulttxt));
                    setLimitColor("5");
                } else {
                    hodler.zuo.setBackgroundColor(context.getResources().getColor(
                            R.color.lizhe));
                    hodler.zuo.setTextColor(context.getResources().getColor(
                            R.color.lizhe_tv));
                    setLimitColor(list.get(position).use_range_type);
                }

            // Same decimal formatting as type 2: "75" gives "7.5", "90" gives "9", "3" gives
            // "0.3".
            String data1 = list.get(position).discount;
            String num1 = "";

            if(data1.endsWith("0")){
                num1 =data1.substring(0, 1);
            }else
            {
                if(data1.length()<=1){
                    num1 ="0."+data1;
                }else{

                    num1 =data1.substring(0, 1)+"."+data1.substring(1);
                }
            }

                hodler.dis_tv.setText(num1);
                hodler.zuo.setText("立折");

            hodler.you.setText(list.get(position).use_range);

            hodler.point.setText(list.get(position).point);
                hodler.tv1.setText("(剩余"+list.get(position).remaind+"张)");

                setBackGroundColor(position);
            break;

        default:
            break;
    }

    // Fields common to every type are filled after the switch; use_range is written to you again
    // here, so rows with an unknown type get it too.
    hodler.title.setText(list.get(position).title);
    hodler.you.setText(list.get(position).use_range);
    // start_date and end_date must be numeric strings, since Long.parseLong throws
    // NumberFormatException otherwise; the parsed number goes to ContentUtil.getDateToString for
    // display.
    hodler.time_start.setText(ContentUtil.getDateToString(Long.parseLong(list.get(position).start_date)));
    hodler.time_end.setText(ContentUtil.getDateToString(Long.parseLong(list.get(position).end_date)));

    return convertView;
}

    /**
     * Caches the row's child views found by id so that rebinding a recycled row needs no lookups;
     * getView stores it as the row view's tag.
     */
    class ViewHodler {
        private TextView title, time, time_start, time_end, number,zuo,you,qian,zhe,dis,man_tv;
        private LinearLayout zong;
        private LinearLayout ll01,ll03,ll02;
        private TextView dis_tv, point,type,tv,amount,tv2;
        private ImageView icon, xiabiao, iv;
        private LinearLayout rl;
        private TextView tv1;
        private ImageView type_pic;
        private RelativeLayout rl1, youxia,youshang,youxia2;
        private View isRemain;

        public ViewHodler(View view) {
            title = (TextView) view.findViewById(R.id.discount_shop);
            time_start = (TextView) view.findViewById(R.id.discount_from);
            time_end = (TextView) view.findViewById(R.id.discount_to);
            time = (TextView) view.findViewById(R.id.discount_time);
            number = (TextView) view.findViewById(R.id.discount_item_munber);
            ll01 = (LinearLayout) view.findViewById(R.id.discount_item_ll01);
            ll03 = (LinearLayout) view.findViewById(R.id.discount_item_ll03);
            dis=(TextView)view.findViewById(R.id.price01);
            dis_tv = (TextView) view.findViewById(R.id.discount_discount);
            // Typefaces for the discount and point texts are applied here once, when the row is
            // first inflated.
            dis_tv.setTypeface(MyApplication.font);
            point = (TextView) view.findViewById(R.id.money_mymoney);
            point.setTypeface(MyApplication.font);
            icon = (ImageView) view.findViewById(R.id.iv001);
            rl = (LinearLayout) view.findViewById(R.id.you);
            rl1 = (RelativeLayout) view.findViewById(R.id.rlmoney);
            tv1 = (TextView) view.findViewById(R.id.tv_residue);
            iv = (ImageView) view.findViewById(R.id.xiabiao);
            youxia = (RelativeLayout) view.findViewById(R.id.youxia);
            youshang = (RelativeLayout) view.findViewById(R.id.youshang);
            zuo=(TextView)view.findViewById(R.id.tv_zuo);
            you=(TextView)view.findViewById(R.id.tv_you);
            zong=(LinearLayout)view.findViewById(R.id.zong);
            amount=(TextView)view.findViewById(R.id.discount_amount);
            youxia2 = (RelativeLayout) view.findViewById(R.id.youxia2);
            // iv and xiabiao are looked up by the same id, so both refer to one view.
            xiabiao = (ImageView) view.findViewById(R.id.xiabiao);
            qian=(TextView)view.findViewById(R.id.discount_measure_amount);
            zhe=(TextView)view.findViewById(R.id.discount_measure_zhe);
            man_tv=(TextView)view.findViewById(R.id.discount_man);

        }
    }
}
