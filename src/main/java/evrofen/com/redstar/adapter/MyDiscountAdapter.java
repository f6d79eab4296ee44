/*
 * Binds a list of TicketItem coupons to list rows, choosing each row's badge, background, colors,
 * tags and discount text from the item's status, refund, type and use_range_type codes. getView
 * inflates a row only when none is recycled and caches its child views in a ViewHolder kept as the
 * row's tag. It then resets the views that vary and applies a fixed run of checks in which later
 * checks override earlier ones. The constructor builds, once per adapter, a dialog whose trailing
 * phone number is tappable. A swipe-menu helper titles the menu item by each coupon's refund flag.
 */
package evrofen.com.redstar.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evrofen.com.redstar.R;
import evrofen.com.redstar.application.MyApplication;
import evrofen.com.redstar.bean.TicketItem;
import evrofen.com.redstar.fragment.NotusedFragment;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenu;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenuCreator;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenuItem;
import evrofen.com.redstar.selfview.swipemenulistview.SwipeMenuListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MyDiscountAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given, so getCount and getView read its current contents each
     * time they run.
     */
    private ArrayList<TicketItem> items;
    private Context context;
    /**
     * Overwritten by every getView call, so it holds the row bound most recently, which need not
     * be the first visible or a selected row.
     */
    private int position;
    private Dialog dialog;
    /**
     * The pattern prints a four-digit year, then month and day, joined by dots. SimpleDateFormat
     * keeps internal state, so this shared instance should only be used from the thread that binds
     * rows.
     */
    private DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
    private SwipeMenuListView lv;
    /**
     * Static, so the block below fills it once when the class loads and every adapter shares it;
     * keys are status codes as strings, values are label texts.
     */
    private static HashMap<String, String> statuses = new HashMap<>();

    static {
        statuses.put("0", "立即\n使用");
        statuses.put("1", "退券中");
        statuses.put("2", "退券中");
        statuses.put("3", "已退券");
        statuses.put("4", "立即\n使用");
        statuses.put("5", "立即\n使用 ");
    }

    public MyDiscountAdapter(Context context, ArrayList<TicketItem> items) {
        this.items = items;
        this.context = context;
        this.position = position;
        // The dialog is created here once per adapter, so the context must be one that can inflate
        // layouts and host a Dialog.
        initDialog();
    }

    /**
     * Inflates the dialog layout, wires its OK button to dismiss, and turns the number at the end
     * of the message into a link that places a call.
     */
    private void initDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_refund_forused, null);
        dialog = new Dialog(context, R.style.NoTitleDialog);
        dialog.setContentView(v);
        dialog.findViewById(R.id.dialog_fu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final TextView text = (TextView) v.findViewById(R.id.dialog_fu_content);
        SpannableStringBuilder builder = new SpannableStringBuilder("该优惠券已被使用，如有特殊原因\n要进行退券，请联系客服人\n员：021-12341234");
        // the phone number at the end of the text is clickable and starts a call
        int start = "该优惠券已被使用，如有特殊原因\n要进行退券，请联系客服人\n员：".length();
        // start is the length of the literal prefix, so the span runs from just after that prefix
        // to builder.length() and covers exactly the trailing number; the prefix literal must stay
        // identical to the start of the message or the span shifts.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call keeps the platform's default link styling, then the color is
                // replaced with an opaque ARGB blue and an underline is forced.
                super.updateDrawState(ds);
                ds.setColor(0xff258dc2);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View view) {
                // Dismissing first keeps the dialog from remaining on screen when the user returns
                // from the dialer.
                dialog.dismiss();
                // ACTION_CALL places the call without a confirmation step and is allowed only when
                // the app holds the CALL_PHONE permission; starting it from a non-Activity context
                // would also need FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:021-12341234"));
                context.startActivity(intent);
            }
        }, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // number would not react.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        this.position = position;
        ViewHolder viewHolder;
        // A new row gets its ViewHolder from the constructor, which also stores it as the tag; a
        // recycled row gets it back from the tag, so the two paths must stay in step.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_mydiscount, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // status, refund and type are compared with equals, so each must be non-null or binding
        // throws.
        final TicketItem item = items.get(position);
        // Recycled rows may still show the residue and money views from an earlier
        // status "3" item, so they are hidden first and only that branch shows them again.
        viewHolder.residue.setVisibility(View.GONE);
        viewHolder.rlmoney.setVisibility(View.GONE);
        // Likewise the "use now" label and the panel over the badge, and the unit 元 unless the
        // type is a rate (折); the "满…使用" line belongs to the threshold types 1 and 2 only.
        viewHolder.bound.setVisibility(item.type.equals("1") || item.type.equals("2") ? View.VISIBLE : View.GONE);
        viewHolder.youxia.setVisibility(View.VISIBLE);
        viewHolder.youxia2.setVisibility(View.GONE);
        viewHolder.youshang.setVisibility(View.VISIBLE);
        viewHolder.measure_a.setVisibility(View.VISIBLE);
        viewHolder.zhe.setVisibility(View.GONE);
        // Status "3" dims the row: the guoqi colors replace the normal ones, the residue and money
        // views show remaind and point, and iv switches image depending on whether remaind is
        // zero.
        if (item.status.equals("3")) {
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youxia2.setVisibility(View.VISIBLE);
            viewHolder.zong.setBackgroundResource(R.drawable.qbg_2);
            viewHolder.xiabiao.setBackgroundResource(R.drawable.a_ygq);
            viewHolder.shop.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.measure_a.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.discount.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.amount.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.amount2.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.amount3.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.discountFrom.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.discountTo.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.discountTitle.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.zuo2.setBackgroundColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.you2.setBackgroundColor(context.getResources().getColor(R.color.guoqi2));
            viewHolder.residue.setVisibility(View.VISIBLE);
            viewHolder.residue.setText("{剩余" + items.get(position).remaind + "张}");
            viewHolder.rlmoney.setVisibility(View.VISIBLE);
            viewHolder.money.setText(String.valueOf(items.get(position).point));
            viewHolder.residue.setTextColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.money.setTextColor(context.getResources().getColor(R.color.guoqi1));
            if (items.get(position).remaind == 0)
                viewHolder.iv.setImageResource(R.drawable.qydw);
            else
                viewHolder.iv.setImageResource(R.drawable.ybg);
        } else {
            // For other statuses, refund "1" or "2" and refund "3" each hide the upper panel and
            // pick their own xiabiao background.
            if (item.refund.equals("1") || item.refund.equals("2")) {
                viewHolder.youxia.setVisibility(View.GONE);
                viewHolder.youxia2.setVisibility(View.VISIBLE);
                viewHolder.youshang.setVisibility(View.GONE);
                viewHolder.youxia.setVisibility(View.GONE);
                viewHolder.youxia2.setVisibility(View.VISIBLE);
                viewHolder.xiabiao.setBackgroundResource(R.drawable.q_tqz);
            }
            if (item.refund.equals("3")) {
                viewHolder.youxia.setVisibility(View.GONE);
                viewHolder.youxia2.setVisibility(View.VISIBLE);
                viewHolder.youshang.setVisibility(View.GONE);
                viewHolder.youxia.setVisibility(View.GONE);
                viewHolder.youxia2.setVisibility(View.VISIBLE);
                viewHolder.xiabiao.setBackgroundResource(R.drawable.q_ytq);
            }
        }
        // These checks run whatever branch was taken above, so they can override it; a status "2"
        // coupon with point 0 gets the qbg_3 background and the time color on its dates and title.
        if (item.status.equals("2") && items.get(position).point == 0) {
            viewHolder.zong.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qbg_3));
            viewHolder.discountFrom.setTextColor(context.getResources().getColor(R.color.time));
            viewHolder.discountTo.setTextColor(context.getResources().getColor(R.color.time));
            viewHolder.discountTitle.setTextColor(context.getResources().getColor(R.color.time));
        }
        // This applies to any status, so a status "0" coupon with refund "0" and remaind 0 shows
        // the same qydw image as the status "3" zero case.
        if (item.refund.equals("0") && items.get(position).remaind == 0) {
            viewHolder.iv.setImageResource(R.drawable.qydw);
        }
        // setImageResource sets the foreground image of xiabiao, while the branches above set its
        // background, so both layers can be present at once.
        if (item.status.equals("2")) {
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youshang.setVisibility(View.GONE);
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youxia2.setVisibility(View.VISIBLE);
            viewHolder.xiabiao.setImageResource(R.drawable.q_ysy);
        }
        // Refund checks follow the status check, so the last match decides the image: for status
        // "2" with refund "3", q_ysy is set first and then replaced by q_ytq.
        if (item.refund.equals("2")) {
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youshang.setVisibility(View.GONE);
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youxia2.setVisibility(View.VISIBLE);
            viewHolder.xiabiao.setImageResource(R.drawable.q_tqz);
        }
        if (item.refund.equals("3")) {
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youshang.setVisibility(View.GONE);
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youxia2.setVisibility(View.VISIBLE);
            viewHolder.xiabiao.setImageResource(R.drawable.q_ytq);
        }
        if (item.refund.equals("4")) {
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youshang.setVisibility(View.GONE);
            viewHolder.youxia.setVisibility(View.GONE);
            viewHolder.youxia2.setVisibility(View.VISIBLE);
            viewHolder.xiabiao.setImageResource(R.drawable.q_tqsb);
        }
        // Status "1" with point 0 gets the same gray background and date colors as status "2" with
        // point 0.
        if (item.status.equals("1")) {
            if (items.get(position).point == 0) {
                viewHolder.zong.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qbg_3));
                viewHolder.discountFrom.setTextColor(context.getResources().getColor(R.color.time));
                viewHolder.discountTo.setTextColor(context.getResources().getColor(R.color.time));
                viewHolder.discountTitle.setTextColor(context.getResources().getColor(R.color.time));
            }
            // Refund "0", "4" or "5" leave the colors unchanged; refund "1" or "2" color the
            // amount opaque green and the shop black.
            if (item.refund.equals("0") || item.refund.equals("4")
                    || item.refund.equals("5")) {
            } else if (item.refund.equals("1") || item.refund.equals("2")) {
                viewHolder.amount.setTextColor(0xff08aa06);
                viewHolder.shop.setTextColor(Color.BLACK);
            }
            // Only status "1" sets this label in getView.
            viewHolder.status.setText("立即\n使用");
        }
        viewHolder.shop.setText(item.shop);
        // The text set on the next line is replaced below by the integer part; for example "50.00"
        // gives indexOf 2 and shows "50", while "50" is shown as is.
        if (item.type.equals("1")) {
            viewHolder.discount.setText(items.get(position).discount);
            viewHolder.zuo2.setBackgroundColor(context.getResources().getColor(R.color.manjian));
            viewHolder.zuo2.setText("满减");
            viewHolder.zuo2.setTextColor(context
                    .getResources().getColor(R.color.defaulttxt));
            if (item.discount.contains(".")) {
                int d = item.discount.indexOf(".");
                viewHolder.discount.setText(item.discount.substring(0, d));
            } else {
                viewHolder.discount.setText(item.discount);
            }
        } else if (item.type.equals("2")) {
            viewHolder.discount.setText(items.get(position).discount);
            viewHolder.shop.setTextColor(context.getResources().getColor(R.color.defaulttxt));
            viewHolder.amount
                    .setTextColor(context.getResources().getColor(R.color.defaulttxt));
            viewHolder.measure_a.setVisibility(View.GONE);
            viewHolder.zuo2.setBackgroundColor(context.getResources().getColor(
                    R.color.manzhe));
            viewHolder.zuo2.setText("满折");
            viewHolder.zuo2.setTextColor(context.getResources().getColor(R.color.manzhe_fomt));
            viewHolder.zhe.setVisibility(View.VISIBLE);
            // turn the stored discount digits into a decimal rate, e.g. "85" -> "8.5"
            String dis = item.discount;
            // The trailing-zero test runs before the length test: "80" gives "8", "0" gives "0",
            // "100" gives "1", "5" gives "0.5", "855" gives "8.55", and an empty string gives
            // "0.".
            if (dis.endsWith("0")) {
                dis = dis.substring(0, 1);
            } else {
                if (dis.length() <= 1) {
                    dis = "0." + dis;
                } else {
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
            }
            viewHolder.discount.setText(dis);
        } else if (item.type.equals("3")) {
            viewHolder.discount.setText(items.get(position).discount);
            viewHolder.zuo2.setBackgroundColor(context.getResources().getColor(R.color.lijian));
            viewHolder.zuo2.setText("立减");
            viewHolder.zuo2.setTextColor(context.getResources().getColor(R.color.defaulttxt));
            if (item.discount.contains(".")) {
                int d = item.discount.indexOf(".");
                viewHolder.discount.setText(item.discount.substring(0, d));
            } else {
                viewHolder.discount.setText(item.discount);
            }
        } else if (item.type.equals("4")) {
            viewHolder.discount.setText(items.get(position).discount);
            viewHolder.zuo2.setBackgroundColor(context.getResources().getColor(R.color.lizhe));
            viewHolder.zuo2.setText("立折");
            viewHolder.zuo2.setTextColor(context.getResources().getColor(R.color.lizhefont));
            viewHolder.measure_a.setVisibility(View.GONE);
            viewHolder.zhe.setVisibility(View.VISIBLE);
            String dis = item.discount;
            if (dis.endsWith("0")) {
                dis = dis.substring(0, 1);
            } else {
                if (dis.length() <= 1) {
                    dis = "0." + dis;
                } else {
                    dis = dis.substring(0, 1) + "." + dis.substring(1);
                }
            }
            viewHolder.discount.setText(dis);
        }
        // Cases 1 to 3 each set their own tag colors; every case shows scope as the tag text.
        switch (items.get(position).use_range_type) {
            case 1:
                viewHolder.you2.setBackgroundColor(context.getResources().getColor(R.color.quanpin));
                viewHolder.you2.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                viewHolder.you2.setText(items.get(position).scope);
                break;
            case 2:
                viewHolder.you2.setBackgroundColor(context.getResources().getColor(R.color.xianpin));
                viewHolder.you2.setTextColor(context.getResources().getColor(R.color.defaulttxt));
                viewHolder.you2.setText(items.get(position).scope);
                break;
            case 3:
                viewHolder.you2.setTextColor(context.getResources().getColor(R.color.tedingfont));
                viewHolder.you2.setBackgroundColor(context.getResources().getColor(R.color.teding));
                viewHolder.you2.setText(items.get(position).scope);
                break;
        }
        // Any other value, 0 and negatives included, falls here and gets the shuang11 colors with
        // the scope text.
        if (items.get(position).use_range_type != 1 && items.get(position).use_range_type != 2 && items.get(position).use_range_type != 3) {
            viewHolder.you2.setText(items.get(position).scope);
            viewHolder.you2.setTextColor(context.getResources().getColor(R.color.shuang11font));
            viewHolder.you2.setBackgroundColor(context.getResources().getColor(R.color.shuang11));
        }
        viewHolder.amount.setText(item.amount);
        // item.start and item.end must be values DateFormat can format, such as a Date; otherwise
        // format throws IllegalArgumentException.
        viewHolder.from.setText(format.format(item.start));
        viewHolder.to.setText(format.format(item.end));
        // This runs after the type and range blocks recolored zuo2 and you2, so for status "3"
        // with refund "0", "4" or "5" it restores the dimmed tag colors; with refund "1", "2" or
        // "3" the type and range colors remain.
        if (item.status.equals("3") && (item.refund.equals("0") || item.refund.equals("4") || item.refund.equals("5"))) {
            viewHolder.zuo2.setBackgroundColor(context.getResources().getColor(R.color.guoqi1));
            viewHolder.you2.setBackgroundColor(context.getResources().getColor(R.color.guoqi2));
        }
        return view;
    }

    /**
     * Returns the row last passed to getView.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Holds the child views of one row so getView can skip findViewById on recycled rows; one
     * instance lives on each row's tag.
     */
    private class ViewHolder {
        public TextView measure_a;
        public View bound;
        public TextView type;
        public TextView shop;
        public TextView discount;
        public TextView amount;
        public TextView amount2;
        public TextView amount3;
        /**
         * discountFrom and discountTo look up the same ids as from and to below, so each pair
         * refers to the same TextView: the text colors set on one apply to the other's text.
         */
        public TextView discountFrom, discountTo, discountTitle;
        public TextView from, measure_r, to;
        public TextView discart;
        public TextView status;
        public TextView zuo2, you2;
        public LinearLayout you;
        public View refdet;
        public RelativeLayout youshang;
        public RelativeLayout youxia;
        public RelativeLayout youxia2;
        public ImageView xiabiao;
        public LinearLayout zong;
        public RelativeLayout rlmoney;
        public TextView residue;
        public TextView money;
        public ImageView iv, iv2;
        public ImageView type_pic;
        public TextView zhe;

        /**
         * Views are looked up in the given row; setTag at the end is what lets getView recover
         * this holder from a recycled row.
         */
        public ViewHolder(View v) {
            this.measure_a = (TextView) v
                    .findViewById(R.id.discount_measure_amount);
            this.bound = v.findViewById(R.id.discount_item_ll03);
            this.shop = (TextView) v.findViewById(R.id.discount_shop);
            this.discount = (TextView) v.findViewById(R.id.discount_discount);
            // The typeface is applied only when a row is first inflated, and recycled rows keep
            // it.
            this.discount.setTypeface(MyApplication.font);
            this.amount = (TextView) v.findViewById(R.id.discount_amount);
            this.amount.setTypeface(MyApplication.font);
            this.amount2 = (TextView) v.findViewById(R.id.discount_man);
            this.amount3 = (TextView) v.findViewById(R.id.price01);
            this.discountFrom = (TextView) v.findViewById(R.id.discount_from);
            this.discountTo = (TextView) v.findViewById(R.id.discount_to);
            this.discountTitle = (TextView) v.findViewById(R.id.discount_title);
            this.from = (TextView) v.findViewById(R.id.discount_from);
            this.to = (TextView) v.findViewById(R.id.discount_to);
            this.status = (TextView) v.findViewById(R.id.discount_item_munber);
            this.zuo2 = (TextView) v.findViewById(R.id.tv_zuo);
            this.you2 = (TextView) v.findViewById(R.id.tv_you);
            this.you = (LinearLayout) v.findViewById(R.id.you);
            this.youshang = (RelativeLayout) v.findViewById(R.id.youshang);
            this.youxia = (RelativeLayout) v.findViewById(R.id.youxia);
            this.youxia2 = (RelativeLayout) v.findViewById(R.id.youxia2);
            this.xiabiao = (ImageView) v.findViewById(R.id.xiabiao);
            this.zong = (LinearLayout) v.findViewById(R.id.zong);
            this.rlmoney = (RelativeLayout) v.findViewById(R.id.rlmoney);
            this.residue = (TextView) v.findViewById(R.id.tv_residue);
            this.money = (TextView) v.findViewById(R.id.money_mymoney);
            this.iv = (ImageView) v.findViewById(R.id.iv001);
            this.iv2 = (ImageView) v.findViewById(R.id.iv002);
            this.zhe = (TextView) v.findViewById(R.id.discount_measure_zhe);
            v.setTag(this);
        }

    }

    /**
     * Builds, for each coupon index, a SwipeMenuCreator with one item and passes it to lv, so lv
     * must be non-null before this runs.
     */
    private void initListView() {
        for (int i = 0; i < items.size(); i++) {
            // The anonymous creator needs an effectively final copy of i, so each creator reads
            // the coupon at its own index.
            final int finalI = i;
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem openItem = new SwipeMenuItem(context);
                    // The menu item background is a solid color with red 255, green 120 and blue
                    // 93.
                    openItem.setBackground(new ColorDrawable(Color
                            .rgb(255, 120, 93)));
                    // dip2px turns 60 density-independent pixels into the screen's pixel width.
                    openItem.setWidth(NotusedFragment.dip2px(context, 60.0F));
                    // Calling equals on the literal means a null canRefund gives the second title
                    // instead of throwing.
                    openItem.setTitle("1".equals(items.get(finalI).canRefund) ? "可退" : "不可退");
                    openItem.setTitleSize(15);
                    openItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(openItem);
                }
            };
            lv.setMenuCreator(creator);
        }
    }
}
