/*
 * Supplies the pages of a banner carousel, creating a new ImageView for each page. Each page shows
 * a placeholder until Glide's bitmap load for the banner image arrives. Tapping a page routes by
 * the banner's app_type: 1 opens a web view with app_url, 2 opens a music detail with app_url as
 * an int id, and 3 opens a user page with app_url as an int uid. Pages are not recycled, and
 * destroyItem takes each one out of the container.
 */
package com.dorsabex.yuanyintang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.WebViewActivity;
import com.dorsabex.yuanyintang.bean.BannerBean;

import java.util.List;

public class HomeTopADAdapter extends PagerAdapter {
	private List<BannerBean.DataBean> mAdDatas;
	private Context context;

	public HomeTopADAdapter(Context context,List<BannerBean.DataBean> mAdDatas) {
		this.context = context;
		this.mAdDatas = mAdDatas;
	}

	@Override
	public int getCount() {
		return mAdDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView iv = new ImageView(context);

		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);

		// 默认图片，加载失败时显示
		iv.setImageResource(R.mipmap.circlebanner);

		BannerBean.DataBean mData = mAdDatas.get(position);
		// A null banner entry still gets a page, but only the placeholder and no click handling.
		if(mData!=null){

			Glide.with(context).load(mData.getImgpic_link()).asBitmap().dontAnimate().into(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// An empty app_url makes the tap do nothing, and so does any app_type other
					// than 1, 2 or 3.
					if(mAdDatas.get(position).getApp_url().length()>0) {

						Log.e("TAG", "onClick: "+mAdDatas.get(position).getApp_url());
						if(mAdDatas.get(position).getApp_type()==1){

							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", mAdDatas.get(position).getApp_url());
							context.startActivity(intent);
						}else if(mAdDatas.get(position).getApp_type()==2){

							Intent intent = new Intent(context, MusicDetialActivity.class);
							// For types 2 and 3, app_url must hold a decimal integer, because it
							// is parsed to an int for the extra.
							intent.putExtra("id",Integer.parseInt(mAdDatas.get(position).getApp_url()));
							context.startActivity(intent);
						}else if(mAdDatas.get(position).getApp_type()==3){//他人主页
							Intent intent = new Intent(context, SelfDetialActivity.class);
							intent.putExtra("uid",Integer.parseInt(mAdDatas.get(position).getApp_url()));
							Log.e("RNM", "UID: "+mAdDatas.get(position).getApp_url() );
							context.startActivity(intent);
						}
					}
				}
			});
		}


		// Index 0 inserts the page at the front of the container's child list.
		container.addView(iv, 0);

		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
