/*
 * Binds a list of advert beans to list rows, and each row shows a cover image, a points label and
 * a title. Cover images come from an AsyncImageLoader. Its callback finds the row's ImageView in
 * the pull-to-refresh list by the path tag, then crops and shows the bitmap. Tapping a row logs an
 * analytics event and opens AdvertDetilsActivity with the advert's id, url, title and time.
 */
package evrofen.com.redstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import evrofen.com.redstar.R;
import evrofen.com.redstar.activity.AdvertDetilsActivity;
import evrofen.com.redstar.bean.AdvertListBean;
import evrofen.com.redstar.util.AsyncImageLoader;
import evrofen.com.redstar.util.BitmapUtils;

import java.util.List;

public class AdvertAdapter extends BaseAdapter {
    private List<AdvertListBean> list;
    private AsyncImageLoader loader;
    private Context context;
    /**
     * width is the screen width in pixels, and height is 160 dp converted to pixels (density 2.0
     * gives 320); both are the crop size for every cover.
     */
    private int width;
    private int height;

    public AdvertAdapter(Context context, List<AdvertListBean> list,
                         final PullToRefreshListView lv) {
        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = (int) (160 * context.getResources().getDisplayMetrics().density);
        this.list = list;
        // The callback receives the path and the bitmap, so it needs the tag lookup to find which
        // row, if any, still shows that path.
        loader = new AsyncImageLoader(context, new AsyncImageLoader.Callback() {

            @Override
            public void imageLoaded(String path, Bitmap bm) {
                // The image view is found by its tag, which holds the image path
                ImageView iv = (ImageView) lv.findViewWithTag(path);
                // A null view means no row in the list carries that path tag anymore, so the
                // bitmap is dropped.
                if (iv != null && bm != null) {
                    bm = BitmapUtils.getCroppedBitmap(bm, width, height);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setImageBitmap(bm);
                }
            }
        });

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

    /**
     * Stores the given list itself and redraws, so later changes to that list also show up in the
     * rows.
     */
    public void updateData(List<AdvertListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.advert_item, null);
            hodler = new ViewHodler(convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        // A recycled row may still show another advert's cropped image, so the scale type and
        // placeholder are reset before loading.
        hodler.iv.setScaleType(ImageView.ScaleType.CENTER);

        hodler.iv.setImageResource(R.drawable.logo_big);
        String path = list.get(position).cover_img;
        // The tag must be set before loadBitmap so the callback can find this view.
        hodler.iv.setTag(path);
        Bitmap bm = loader.loadBitmap(path);
        // A non-null result is cropped and shown here the same way as in the callback.
        if (bm != null) {
            bm = BitmapUtils.getCroppedBitmap(bm, width, height);
            hodler.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            hodler.iv.setImageBitmap(bm);
        }
        // For example, point 5 shows "+5" and title "Sale" shows "#Sale#".
        hodler.tv1.setText("+" + list.get(position).point);
        hodler.tv2.setText("#" + list.get(position).title + "#");
        // The listener is set again on each bind so it uses this row's position, not a recycled
        // row's.
        hodler.ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "lookAdvertisement");
                Intent intent = new Intent(context, AdvertDetilsActivity.class);
                intent.putExtra("id", list.get(position).id);
                intent.putExtra("url", list.get(position).detail_url);
                intent.putExtra("title", list.get(position).title);

                // gain_time is text; a non-numeric value throws NumberFormatException when the row
                // is tapped.
                intent.putExtra("time", Integer.parseInt(list.get(position).gain_time));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's looked-up views and is stored as the row view's tag, so a reused row skips
     * findViewById.
     */
    class ViewHodler {
        private ImageView iv;
        private TextView tv1;
        private TextView tv2;
        private RelativeLayout ll;

        public ViewHodler(View view) {
            ll = (RelativeLayout) view.findViewById(R.id.advert_item_ll);
            tv1 = (TextView) view.findViewById(R.id.advert_item_tv01);
            tv2 = (TextView) view.findViewById(R.id.advert_item_tv02);
            iv = (ImageView) view.findViewById(R.id.advert_iv);
        }
    }
}
