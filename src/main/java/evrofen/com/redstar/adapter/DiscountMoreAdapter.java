/*
 * Lists shop names and addresses from AddressBean entries, inflating or reusing a
 * discount_more_item row and filling it on each getView call. Tapping a row's discount_more_ll
 * area records an analytics event and opens MapActivity with that entry's latitude and longitude.
 */
package evrofen.com.redstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.activity.MapActivity;
import evrofen.com.redstar.bean.AddressBean;

import java.util.ArrayList;

public class DiscountMoreAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<AddressBean> list;
    public DiscountMoreAdapter(Context context,ArrayList<AddressBean> list){
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused when given, but with no holder cached the child views are looked up by
        // id on every bind.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.discount_more_item, null);
        }

        TextView name= (TextView) convertView.findViewById(R.id.discount_more_item_name);
        TextView address= (TextView) convertView.findViewById(R.id.discount_more_item_address);
        LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.discount_more_ll);
        name.setText(list.get(position).name);
        address.setText(list.get(position).address);
        // A new listener per bind captures this call's position, so a recycled row opens the entry
        // it now shows. The event is sent before the activity starts.
        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(context,"otherShopPosition");
                Intent intent = new Intent(context,MapActivity.class);
                intent.putExtra("latitude",list.get(position).lat);
                intent.putExtra("longitude",list.get(position).lng);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
