/*
 * Shows journals in rows of up to three, where each row is one inner list of string maps with the
 * keys "img", "title" and "desc". getView inflates a new row each time, shows one cell per map
 * when the inner list holds one to three entries, fills in titles and pictures, and wires each
 * cell to sendMMS with that entry's "desc". sendMMS opens LoginActivity for a user who is not
 * logged in. Otherwise it shows a progress dialog, sends a GET request with the periodical id and
 * the stored phone number, then dismisses the progress dialog and shows the server's reply in a
 * MyDialog.
 */
package com.lorvilin.zwt.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.ui.LoginActivity;
import com.lorvilin.zwt.util.LogUtil;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 期刊 期刊列表
 */
public class JournalDownListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Each outer element becomes one list row, and each inner map describes one journal in that
	 * row.
	 */
	private List<List<Map<String,String>>> mList;
	/**
	 * Set by showProgressDialog when a request starts and cleared by dissProgressDialog from the
	 * request callbacks, so both sides share this one reference.
	 */
	private ProgressDialog progressDialog;
	private Context pContext;
	/**
	 * Holds the dialog most recently shown by showDialog, so its own button listener can dismiss
	 * it.
	 */
	private MyDialog myDialog;

	public JournalDownListAdapter(Context pContext, List<List<Map<String,String>>> mList)
    {
		this.pContext = pContext;
		mInflater = LayoutInflater.from(pContext);
		// A null list is replaced with an empty one, so getCount and getItem never dereference
		// null.
		if(mList != null)
        {
			this.mList = mList;
		}
		else
        {
			this.mList = new ArrayList<List<Map<String,String>>>();
		}
	}

	@Override
	public int getCount()
    {
		return mList.size();
	}

	@Override
	public Object getItem(int position)
    {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
    {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
    {
		// With no rows, null is returned instead of a view.
		if(getCount() == 0)
        {
			return null;
		}

		ViewHolder holder = null;

		// a fresh item view is always inflated
		if(true)
        {
			 holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.journal_down_item, null);
			convertView.setTag(holder);
		}
		else
        {
			 holder = (ViewHolder) convertView.getTag();
		}

		// Because the row is always new, every holder field is looked up again from it on each
		// call.
		holder.firstImg = (ImageView) convertView.findViewById(R.id.firstImg);
		holder.secondImg = (ImageView) convertView.findViewById(R.id.secondImg);
		holder.thirdtImg = (ImageView) convertView.findViewById(R.id.thirdtImg);

		holder.firstText = (TextView) convertView.findViewById(R.id.firstText);
		holder.secondText = (TextView) convertView.findViewById(R.id.secondText);
		holder.thirdText = (TextView) convertView.findViewById(R.id.thirdText);

		holder.firstBtn = (LinearLayout) convertView.findViewById(R.id.firstBtn);
		holder.secondBtn = (LinearLayout) convertView.findViewById(R.id.secondBtn);
		holder.thirdBtn = (LinearLayout) convertView.findViewById(R.id.thirdBtn);

		if(mList == null || mList.isEmpty())
        {
			return convertView;
		}

		// The row's list is final because the three click listeners below capture it and read it
		// again when tapped.
		final List<Map<String, String>> pList = mList.get(position);
		if(pList == null || pList.isEmpty())
        {
			return convertView;
		}
		boolean isDisplayPic = PreferenceUtil.getValue(pContext, "zwt", "display_pic", false);
		// The size decides how many cells are visible. For example, a size of 2 shows the first
		// and second cells, hides the third, and fills two titles and two pictures.
		switch (pList.size())
        {
		case 1:
			holder.firstBtn.setVisibility(View.VISIBLE);
			holder.secondBtn.setVisibility(View.GONE);
			holder.thirdBtn.setVisibility(View.GONE);

			String imgUrl_1 = pList.get(0).get("img");
			String title_1 = pList.get(0).get("title");

			if(TextUtils.isEmpty(imgUrl_1))
            {
				imgUrl_1 = "http://";
			}

			holder.firstText.setText(title_1);
			// With display_pic false, the picture always loads. With it true, the picture loads
			// only when getAPNType returns 2; otherwise the placeholder is set.
			if(!isDisplayPic){
				MyApplication.getInstance().getBitmap(pContext).display(holder.firstImg, imgUrl_1);
				
			}else{
				if(Utility.getAPNType(pContext) == 2){
					MyApplication.getInstance().getBitmap(pContext).display(holder.firstImg, imgUrl_1);
				}else{
					// a reused row must not keep the pictures of the journals it showed before
					holder.firstImg.setImageResource(R.drawable.defult_pic);
				}
				
			}
			break;
		case 2:
			holder.firstBtn.setVisibility(View.VISIBLE);
			holder.secondBtn.setVisibility(View.VISIBLE);
			holder.thirdBtn.setVisibility(View.GONE);

			String imgUrl_2 = pList.get(0).get("img");
			String imgUrl_3 = pList.get(1).get("img");

			if(TextUtils.isEmpty(imgUrl_2))
            {
				imgUrl_2 = "http://";
			}

			if(TextUtils.isEmpty(imgUrl_3))
            {
				imgUrl_3 = "http://";
			}

			String title_12 = pList.get(0).get("title");
			String title_13 = pList.get(1).get("title");

			holder.firstText.setText(title_12);
			holder.secondText.setText(title_13);

			if(!isDisplayPic){
				MyApplication.getInstance().getBitmap(pContext).display(holder.firstImg, imgUrl_2);
				MyApplication.getInstance().getBitmap(pContext).display(holder.secondImg, imgUrl_3);
			}else{
				if(Utility.getAPNType(pContext) == 2){
					MyApplication.getInstance().getBitmap(pContext).display(holder.firstImg, imgUrl_2);
					MyApplication.getInstance().getBitmap(pContext).display(holder.secondImg, imgUrl_3);
				}else{
					holder.firstImg.setImageResource(R.drawable.defult_pic);
					holder.secondImg.setImageResource(R.drawable.defult_pic);
				}
				
			}
			
		
			break;
		case 3:
			holder.firstBtn.setVisibility(View.VISIBLE);
			holder.secondBtn.setVisibility(View.VISIBLE);
			holder.thirdBtn.setVisibility(View.VISIBLE);

			String imgUrl_4 = pList.get(0).get("img");
			String imgUrl_5 = pList.get(1).get("img");
			String imgUrl_6 = pList.get(2).get("img");

			if(TextUtils.isEmpty(imgUrl_4))
            {
				imgUrl_4 = "http://";
			}

			if(TextUtils.isEmpty(imgUrl_5))
            {
				imgUrl_5 = "http://";
			}

			if(TextUtils.isEmpty(imgUrl_6))
            {
				imgUrl_6 = "http://";
			}

			String title_14 = pList.get(0).get("title");
			String title_15 = pList.get(1).get("title");
			String title_16 = pList.get(2).get("title");

			holder.firstText.setText(title_14);
			holder.secondText.setText(title_15);
			holder.thirdText.setText(title_16);
			
			if(!isDisplayPic){
				MyApplication.getInstance().getBitmap(pContext).display(holder.firstImg, imgUrl_4);
				MyApplication.getInstance().getBitmap(pContext).display(holder.secondImg, imgUrl_5);
				MyApplication.getInstance().getBitmap(pContext).display(holder.thirdtImg, imgUrl_6);
			}else{
				if(Utility.getAPNType(pContext) == 2){
					MyApplication.getInstance().getBitmap(pContext).display(holder.firstImg, imgUrl_4);
					MyApplication.getInstance().getBitmap(pContext).display(holder.secondImg, imgUrl_5);
					MyApplication.getInstance().getBitmap(pContext).display(holder.thirdtImg, imgUrl_6);
				}else{
					holder.firstImg.setImageResource(R.drawable.defult_pic);
					holder.secondImg.setImageResource(R.drawable.defult_pic);
					holder.thirdtImg.setImageResource(R.drawable.defult_pic);
				}
				
			}
			
			

			break;
		// Sizes of 0 return earlier, so this branch covers four or more entries: all three cells
		// are hidden and nothing is filled in.
		default:
			holder.firstBtn.setVisibility(View.GONE);
			holder.secondBtn.setVisibility(View.GONE);
			holder.thirdBtn.setVisibility(View.GONE);
			break;
		}

		// Listeners go on all three cells whatever the size; each reads the entry at its own
		// index, and for sizes 1 to 3 only the cells with a matching entry are visible.
		holder.firstBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The journal's "desc" value is what is sent to the server as periodicalId.
				sendMMS(pList.get(0).get("desc"));
			}
		});

		holder.secondBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMMS(pList.get(1).get("desc"));
			}
		});

		holder.thirdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMMS(pList.get(2).get("desc"));
			}
		});

		return convertView;
	}
	
	private void sendMMS(String periodicalId)
    {
		// A user who is not logged in is sent to the login screen, and no request is made.
		if(!Utility.isLogin(pContext))
        {
			Intent intent = new Intent();
			intent.setClass(pContext, LoginActivity.class);
			pContext.startActivity(intent);
		}
		else
        {	
			// The progress dialog opens before the request, and both the success and failure
			// callbacks close it.
			showProgressDialog(null, null, true, null);
			// The phone number is read from the "zwt" preferences under the key text of
			// R.string._iphone, defaulting to an empty string.
			String userName = PreferenceUtil.getValue(pContext, "zwt", pContext.getText(R.string._iphone).toString(), "");
			AjaxParams params = new AjaxParams();
		    params.put("periodicalId", periodicalId);
		    params.put("phone", userName);
		    // The parameters are encoded into the query string of Constant.PERIODICALSEND and sent
		    // as a GET request.
		    String url = FinalHttp.getUrlWithQueryString(Constant.PERIODICALSEND,params);
		    LogUtil.e("url", url);
		    MyApplication.getInstance().getFinalHttp().get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					dissProgressDialog();
					try{
						 JSONObject jsonObject=new JSONObject(t);
						 // A "code" of "0" shows the server's "desc", and any other code shows the
						 // send-failed message. A missing key or unparsable body throws inside the
						 // try block and shows the network warning toast instead.
						 if(jsonObject.getString("code").equals("0"))
						 {
							 String desc=jsonObject.getString("desc");
							 showDialog(desc);
						 }
						 else
						 {
							 showDialog("发送失败");
						 }
					 } catch (Exception e) {
						 Toast.makeText(pContext, pContext.getResources().getString(R.string.network_warn), Toast.LENGTH_SHORT).show();
					 }
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A transport failure also closes the progress dialog before the warning
					// toast, so the dialog never stays open after a request ends.
					super.onFailure(t, errorNo, strMsg);
					dissProgressDialog();
					Toast.makeText(pContext, pContext.getResources().getString(R.string.network_warn), Toast.LENGTH_SHORT).show();
				}
		    	
		    });
		}
	}
	
	private void showDialog(String message)
    {
		 // A new dialog is built on every call, and its single middle button dismisses whichever
		 // dialog the field holds at the moment of the click.
		 myDialog = new MyDialog(pContext,new MyDialog.OnMidClickListener()
         {
			@Override
			public void onMidClick()
            {
				myDialog.dismiss(); 
			}
		}); 
		myDialog.setMessage(message); 
		myDialog.setMidMessage("确定"); 
		myDialog.show();
	}
	
	 protected ProgressDialog showProgressDialog(String pTitle, String pMessage, Boolean cancelable, DialogInterface.OnCancelListener pCancelClickListener) {
	        String mMessage;
	        // An empty or null message falls back to the R.string.loading text, and an empty or
	        // null title falls back to "提示".
	        if (TextUtils.isEmpty(pMessage)) {
	            mMessage = pContext.getResources().getString(R.string.loading);
	        } else {
	            mMessage = pMessage;
	        }

	        String mTitle;
	        if (TextUtils.isEmpty(pTitle)) {
	            mTitle = "提示";
	        } else {
	            mTitle = pTitle;
	        }

	        if (cancelable == null) {
	            cancelable = true;
	        }

	        // The dialog is shown as indeterminate and cancelable, and the optional cancel
	        // listener is attached only when one is given.
	        progressDialog = ProgressDialog.show(pContext, mTitle, mMessage, true, true);
	        if (pCancelClickListener != null) {
	            progressDialog.setOnCancelListener(pCancelClickListener);
	        }
	        return progressDialog;
	    }

	    protected void dissProgressDialog() {
	        // This dismisses only a dialog that is still showing, then clears the field so a
	        // second call does nothing.
	        if (progressDialog != null && progressDialog.isShowing()) {
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
	    }

	/**
	 * 优化ListView
	 */
	private static class ViewHolder
    {
		/**
		 * The first, second and third slots match indices 0, 1 and 2 of the row's inner list.
		 */
		public ImageView firstImg;
		public ImageView secondImg;
		public ImageView thirdtImg;

		public TextView firstText;
		public TextView secondText;
		public TextView thirdText;

		public LinearLayout firstBtn;
		public LinearLayout secondBtn;
		public LinearLayout thirdBtn;
	}
}
