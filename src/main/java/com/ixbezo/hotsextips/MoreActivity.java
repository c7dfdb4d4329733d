/*
 * Shows a fixed menu of content categories in a list and opens a web screen for the one tapped.
 * onCreate builds the static entry list, sizes the static holder array to match it, then binds
 * EfficientAdapter, which inflates or recycles rows and records each row's holder by position. A
 * tap sets the shared SmsListActivity.which selector before starting TipWebView, or opens
 * ApkWebView for the last real entry. The back key asks for confirmation and, if ChatActivity
 * reports an open connection, sends a disconnect request off the main thread before ending the
 * process.
 */
package com.ixbezo.hotsextips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MoreActivity extends Activity {
	private ListView listView = null;	
	    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listlocalapp);
		listView = (ListView) findViewById(R.id.app_list);
		init();
		// This must follow init, because apps is null until getInstalledApps fills it; the array
		// gets one slot per entry, eight in all.
		goalholder=new ViewHolder[apps.size()];
		listView.setAdapter(new EfficientAdapter(MoreActivity.this));
		listView.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Positions follow the entry order built in getInstalledApps. Rows 0 to 5 set which to
			// position + 1 (row 2, Jokes, gives 3) before starting TipWebView, since the intent
			// carries no extras. Row 6 opens ApkWebView, and the blank row 7 matches no case and
			// does nothing.
			switch(position){
			case 0:
				SmsListActivity.which=1;
				Intent intent3 = new Intent(MoreActivity.this,
						TipWebView.class);

				startActivity(intent3);
				break;
			case 1:
				SmsListActivity.which=2;
				Intent intent4 = new Intent(MoreActivity.this,
						TipWebView.class);

				startActivity(intent4);
				break;
			case 2:
				SmsListActivity.which=3;
				Intent intent5 = new Intent(MoreActivity.this,
						TipWebView.class);

				startActivity(intent5);
				break;
			case 3:
				SmsListActivity.which=4;
				Intent intent6 = new Intent(MoreActivity.this,
						TipWebView.class);

				startActivity(intent6);
				break;
			case 4:
				SmsListActivity.which=5;
				Intent intent7 = new Intent(MoreActivity.this,
						TipWebView.class);

				startActivity(intent7);
				break;
			case 5:
				SmsListActivity.which=6;
				Intent intent9 = new Intent(MoreActivity.this,
						TipWebView.class);

				startActivity(intent9);
				break;
			case 6:
				Intent intent8 = new Intent(MoreActivity.this,
						ApkWebView.class);

				startActivity(intent8);
				break;
			}
			
		}
	};

	/**
	 * Builds the request URL from ChatActivity's static fields: the disconnect prefix, then the
	 * user ID, the peer ID as "to", a "bye" content and the platform suffix, and posts it. This is
	 * network work, so callers run it off the main thread.
	 */
	private boolean disConnectServer() {
		boolean res=false;
		MyHttp myGet = new MyHttp(ChatActivity.httpDisconnect
				+ ChatActivity.userID
				+ "&to="
				+ ChatActivity.toID
				+ "&content=bye" + ChatActivity.plat);
		myGet.httpPost();
		return res;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open until the dialog's YES
		// branch ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(" Exit")
					.setMessage(" Are you sure to exit this app?")
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					})
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The disconnect is sent only while ChatActivity's flag reports a live
							// connection.
							if (ChatActivity.isConnectOrDisconnect == true) {
								ChatActivity.runOffMainThread(new Runnable() {
									public void run() {
										disConnectServer();
									}
								});
							}
							System.exit(0);
						}
					}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Row model private to this screen and separate from the package-level AppInfo: it holds an
	 * icon, a title, a subtitle and the right-hand image.
	 */
	private class AppInfo {
		Drawable icon;
		String name;
		String tip;
		Drawable bind;
	}
	public static int g=0;
	public static ArrayList<AppInfo> apps;
	private static class ViewHolder {
		ImageView icon;
		TextView  name;
		TextView tip;
		ImageView bind;
	}
	 /**
	  * Static and shared like apps; it is indexed by list position and filled as getView binds
	  * rows.
	  */
	 public static ViewHolder[] goalholder;
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return apps.size();
		}

		/**
		 * Returns the holder last bound at this position, or null if that row has not been bound
		 * yet. When the index is outside the array it returns the boxed Integer 0.
		 */
		public Object getItem(int position) {
			try {
				return goalholder[position];
			} catch (Exception e) {
				return 0;
			}

		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Uses the holder pattern: a new row is inflated and its child views are cached in its
		 * tag, while a recycled row reuses that tag. Any exception during binding is swallowed,
		 * and the row is returned as it stands.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				if (convertView == null) {

					convertView = mInflater.inflate(R.layout.tip_list, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.item_image);
					holder.name = (TextView) convertView
							.findViewById(R.id.item_name);
					holder.tip = (TextView) convertView
							.findViewById(R.id.item_tip);
					holder.bind = (ImageView) convertView
							.findViewById(R.id.item_bind);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
			
				}

				holder.name.setText(apps.get(position).name);
				holder.tip.setText(apps.get(position).tip);				
				
				holder.icon.setImageDrawable(apps.get(position).icon);
				holder.icon.setAdjustViewBounds(true);
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// For the blank last entry both drawables are null, which leaves both images
				// empty.
				holder.bind.setImageDrawable(apps.get(position).bind);
				holder.bind.setAdjustViewBounds(true);
				holder.bind.setScaleType(ImageView.ScaleType.FIT_XY);
				// Because rows are recycled, several positions can end up pointing at the same
				// holder.
				goalholder[position] = holder;
			} catch (Exception e) {
			}
			return convertView;
		}

		

	}

	private void init() {
		apps = getInstalledApps(false);
	}

	/**
	 * Builds the list in a fixed order that the click switch relies on. The first seven entries
	 * each have an icon, a title, a subtitle and the shared download image, followed by an empty
	 * eighth entry with no drawables.
	 */
	private ArrayList<AppInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<AppInfo> res = new ArrayList<AppInfo>();          
			
            AppInfo newInfo = new AppInfo();
            newInfo.icon = getResources().getDrawable(R.drawable.tips);
            newInfo.name = "Tips";
            newInfo.tip = "Great nice tips for you!";
            newInfo.bind=getResources().getDrawable(R.drawable.download);
            res.add(newInfo);
            AppInfo newInfo1 = new AppInfo();
            newInfo1.icon = getResources().getDrawable(R.drawable.sms);
            newInfo1.name = "SMS";
            newInfo1.tip = "All type of sms in hand!";
            newInfo1.bind=getResources().getDrawable(R.drawable.download);
            res.add(newInfo1);            
            AppInfo newInfo2 = new AppInfo();
            newInfo2.icon = getResources().getDrawable(R.drawable.jokes);
            newInfo2.name = "Jokes";
            newInfo2.tip = "Best jokes here! ";
            newInfo2.bind=getResources().getDrawable(R.drawable.download);
            res.add(newInfo2);
            AppInfo newInfo3 = new AppInfo();
            newInfo3.icon = getResources().getDrawable(R.drawable.poems);
            newInfo3.name = "Poems";
            newInfo3.tip = "A collection of poems!";
            newInfo3.bind=getResources().getDrawable(R.drawable.download);
            res.add(newInfo3);
            AppInfo newInfo4 = new AppInfo();
            newInfo4.icon = getResources().getDrawable(R.drawable.quotes);
            newInfo4.name = "Quotes";
            newInfo4.tip = "Various famous quotes!";
            newInfo4.bind=getResources().getDrawable(R.drawable.download);
            res.add(newInfo4);
            AppInfo newInfo5 = new AppInfo();
            newInfo5.icon = getResources().getDrawable(R.drawable.facts);
            newInfo5.name = "Facts";
            newInfo5.tip = "Some interesting facts!";
            newInfo5.bind=getResources().getDrawable(R.drawable.download);
            res.add(newInfo5);
            
            AppInfo newInfo6 = new AppInfo();
            newInfo6.icon = getResources().getDrawable(R.drawable.apps);
            newInfo6.name = "Apps";
            newInfo6.tip = "More apps for you!";
            newInfo6.bind=getResources().getDrawable(R.drawable.download);
            res.add(newInfo6);
            
            // This is a blank trailing row; its index, 7, has no case in the click handler.
            AppInfo newInfo7 = new AppInfo();
            newInfo7.name = "";
            newInfo7.tip = "";
            res.add(newInfo7);
		return res;
	}

}
