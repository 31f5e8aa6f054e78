/*
 * Supplies the rows of the second-login account list from TalsaRenPerson records. Each row shows a
 * type icon, the nickname and a delete image. For rows whose type is not "other", a tap on the
 * text sends what 1 with "selIndex" and a tap on the delete image sends what 2 with "delIndex",
 * both to the owner's Handler and both carrying the row position. An "other" row instead closes
 * the popup and dialog held statically by TalsaRenLemonLoginCenterTwice and opens the standard
 * login with TalsaRenLemonLoginCenter's listener. Row views are recycled through a ViewHolder kept
 * in each view's tag.
 */
package com.quavoto;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.dao.TalsaRenPerson;

import java.util.ArrayList;

public class TalsaRenLemonOptionsAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list reference, so getCount and getView read
	 * whatever that list holds at the time.
	 */
	private ArrayList<TalsaRenPerson> list = new ArrayList<TalsaRenPerson>();
	private Context context = null;
	private Handler handler;

	public TalsaRenLemonOptionsAdapter(Context context, Handler handler, ArrayList<TalsaRenPerson> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow list order rather than any stored account
		// key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh view is inflated and its three children are looked up once; recycled views reuse
		// the holder from their tag instead.
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					TalsaRenRhelper.getLayoutResIDByName(this.context, "com_talsaren_options_item"), null);

			holder.imageType = (ImageView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(this.context,
					"ImageType"));
			holder.textView = (TextView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(this.context,
					"item_text"));
			holder.delImage = (ImageView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(this.context,
					"delImage"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(this.list.get(position).getNick_name());
		// Black is set on every bind because a recycled view may come from a guest row that was
		// made red.
		holder.textView.setTextColor(Color.BLACK);

		// The lemon and guest icons depend on TalsaRen.LANG. Guest rows get red text, the others black.
		if (TalsaRen.LANG.equals("zh-cn")) {

			if (this.list.get(position).getType().equals("lemon")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
						"com_talsaren_longtugame_icon"));
			}

			if (this.list.get(position).getType().equals("guest")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
						"com_talsaren_longtugame_icon"));
				holder.textView.setTextColor(Color.RED);
			}
		}

		if (TalsaRen.LANG.equals("zh-tw")) {
			if (this.list.get(position).getType().equals("lemon")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
						"com_talsaren_lemon_tw_icon"));
			}

			if (this.list.get(position).getType().equals("guest")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
						"com_talsaren_lemon_tw_icon"));
				holder.textView.setTextColor(Color.RED);
			}
		}

		if (TalsaRen.LANG.equals("vi")) {
			if (this.list.get(position).getType().equals("lemon")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
						"com_talsaren_lemon_vi_icon"));
			}

			if (this.list.get(position).getType().equals("guest")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
						"com_talsaren_lemon_vi_icon"));
				holder.textView.setTextColor(Color.RED);
			}
		}

		// Every language other than zh-cn, vi and zh-tw falls through to the foreign icon.
		if (!TalsaRen.LANG.equals("zh-cn") && !TalsaRen.LANG.equals("vi") && !TalsaRen.LANG.equals("zh-tw")) {
			if (this.list.get(position).getType().equals("lemon")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
						"com_talsaren_lemon_foreign_icon"));

			}
			if (this.list.get(position).getType().equals("guest")) {
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
						"com_talsaren_lemon_foreign_icon"));
				holder.textView.setTextColor(Color.RED);
			}
		}

		// The social-type icons are set regardless of LANG. A row matches at most one of these
		// type checks.
		if (this.list.get(position).getType().equals("sinaweibo")) {
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
					"com_talsaren_sinaweibo_icon"));
		}

		if (this.list.get(position).getType().equals("qqweibo")) {
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
					"com_talsaren_qqweibo_icon"));
		}

		if (this.list.get(position).getType().equals("facebook")) {
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
					"com_talsaren_facebook_icon"));
		}

		if (this.list.get(position).getType().equals("twitter")) {
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
					"com_talsaren_twitter_icon"));
		}

		if (this.list.get(position).getType().equals("googleplus")) {
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
					"com_talsaren_google_icon"));
		}

		// An "other" row gets plain white backgrounds instead of an icon and a delete image.
		if (this.list.get(position).getType().equals("other")) {
			holder.imageType.setBackgroundColor(Color.WHITE);
			holder.delImage.setBackgroundColor(Color.WHITE);
		}

		if (!this.list.get(position).getType().equals("other")) {
			holder.delImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(this.context,
					"com_talsaren_delete"));
			// The image listener is cleared because a recycled view may come from an "other" row,
			// whose image tap would otherwise still open the login.
			holder.imageType.setOnClickListener(null);
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle msgData = new Bundle();
					// The position is captured at bind time. When the view is recycled, the next
					// bind replaces the listener with one for the new position.
					msgData.putInt("selIndex", position);
					msg.setData(msgData);
					msg.what = 1;
					TalsaRenLemonOptionsAdapter.this.handler.sendMessage(msg);
				}
			});
			holder.delImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle msgData = new Bundle();
					// The handler gets only the index; removing the record from the list is left
					// to the handler.
					msgData.putInt("delIndex", position);
					msg.setData(msgData);
					msg.what = 2;
					TalsaRenLemonOptionsAdapter.this.handler.sendMessage(msg);
				}
			});
		} else {
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is closed before the dialog, and only then does the standard login
					// start, with the static listener rather than one held by this adapter.
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(TalsaRenLemonOptionsAdapter.this.context,
							TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
			holder.imageType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(TalsaRenLemonOptionsAdapter.this.context,
							TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
			holder.delImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(TalsaRenLemonOptionsAdapter.this.context,
							TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the three child views of a row so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView imageType;
		TextView textView;
		ImageView delImage;
	}
}
