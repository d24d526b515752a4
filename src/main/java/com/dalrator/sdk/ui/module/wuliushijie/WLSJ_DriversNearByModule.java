/*
 * Lists drivers near the device's last known position in a pull-to-refresh list. getDriversNearBy
 * posts the coordinates and a radius to the nearby-driver endpoint; on success initDrivers
 * replaces the shared drivers list, the adapter redraws and the empty view is toggled, while
 * failure only ends the refresh and rechecks. Loading starts from spotliveOnResume, guarded by the
 * refresh flag and a login check, from a pull, or after loginSuccess. Each row shows name, plate
 * and distance, opens the driver's personal space on tap, and offers a call dialog from its phone
 * icon.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.forum.PersonalSpaceModule;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapDistanceTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_DriversNearByModule extends SpotliveModule{

	SijiAdapter sijiAdapter ;
	/**
	 * Row padding in pixels, replaced in the constructor by 1/80 of the screen width.
	 */
	int listViewPad = 1;
	List drivers;
	public WLSJ_DriversNearByModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		// A divider one unit high, scaled by MousekeTools.getRightSize and drawn in the page
		// background colour.
		int deviderH = (int) MousekeTools.getRightSize((float)1, 0, 0);
		ColorDrawable cd = new ColorDrawable(Palette.pageBackground);
		listView.setDivider(cd);
		listView.setDividerHeight(deviderH);
		listViewPad = SpotliveTabBarRootActivity.getScreenWidth()/80 ;
		drivers = new ArrayList();
	}

	/**
	 * Marks a load as due; spotliveOnResume clears it after loading, so later resumes keep the
	 * list unless it is empty.
	 */
	boolean refresh = true;
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		if(listView!=null){
			listView.setHeaderDividersEnabled(false);
		}
		// Uses the item's title when the transaction maps to one, else the default "Nearby car
		// owners".
		Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),  transaction.getParentId());
		if(item == null){
			setTitle("附近车主");
		}else{
			setTitle(item.getTitle());
		}
		setNodataDesc("附近无车主");
		initMainLayout();
		// Pull-to-refresh always reloads and passes true, while resume and login pass false.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDriversNearBy(true);
			}
		});
	}
	
	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}
	
	private void initMainLayout(){
		currentLayout.addView(listView, params);
		sijiAdapter = new SijiAdapter();
		listView.setAdapter(sijiAdapter);
	}
	
	final void getDriversNearBy(boolean open){
		Task_Body_JsonEntity getInfoTask = new Task_Body_JsonEntity(context);
		// The open flag is forwarded unchanged to hideDialog.
		getInfoTask.hideDialog(open);
		JSONObject jo = new JSONObject();
		String latitude = "";
		String longitude = "";
		// The radius is sent as a string, like the coordinates read from readLastKnownLocation.
		String radius = "3000";
		// On a JSONException, jo may be partly filled and the request is still sent.
		try{
			latitude = SpotLiveEngine.instance
		 			.readLastKnownLocation().getLatitude();
			longitude = SpotLiveEngine.instance
		 			.readLastKnownLocation().getLongitude();
			jo.put("latitude", latitude);
			jo.put("longitude", longitude);
			jo.put("radius", radius);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		getInfoTask.setRequestUrl(DalratorConfSetting.CR_search_driver_nearBy, jo);
		getInfoTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// Replaces the data, notifies the list, ends the refresh animation, then picks the
				// empty view from the new size.
				initDrivers(response);
				sijiAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				checkHasDriver();
			}
			@Override
			public void onFailed(String failedResponse) {
				listView.onRefreshComplete();
				checkHasDriver();
			}
		});
		getInfoTask.execute();
	}
	
	final void initDrivers(String response){
		// The adapter reads the drivers field on every call, so after reassignment it sees only
		// the new result.
		drivers.clear();
		drivers = WLSJ_DriverNearBy.getWLSJ_DriversNearBy(response);
		LatLng currentLatLng = getCurrentLatLng();
		// The parsed drivers and the device position go to MapDistanceTools, and its returned list
		// becomes the displayed one.
		drivers = MapDistanceTools.getWLSJ_DriversByOrder(drivers, currentLatLng);
	}
	
	private LatLng getCurrentLatLng(){
		// Coordinates arrive as strings; parseDouble throws NumberFormatException on empty or
		// non-numeric text. Each bound row calls this, so each distance uses the position at bind
		// time.
		double latitude = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
		double longitude = Double.parseDouble(SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
		LatLng currentLatLng = new LatLng(latitude , longitude);
		return currentLatLng;
	}
	
	class SijiAdapter extends BaseAdapter{
		LinearLayout.LayoutParams iconP ;
		LinearLayout.LayoutParams phoneIconP;
		public SijiAdapter(){
			// The avatar is a square 1/5 and the phone icon 1/9 of the screen width; a 1080 px
			// screen gives 216 px and 120 px.
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			int phoneIconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 9;
			iconP = new LinearLayout.LayoutParams(width, width);
			phoneIconP = new LinearLayout.LayoutParams(phoneIconWidth, phoneIconWidth);
		}
		@Override
		public int getCount() {
			return drivers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the driver.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceLookup.getResourceId("R.layout.wlsj_driver_nearby_item"), null);
				holder.icon = (SpotliveImageView) convertView.findViewById(ResourceLookup.getResourceId("R.id.driver_nearby_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.name = (TextView_Login) convertView.findViewById(ResourceLookup.getResourceId("R.id.driver_nearby_item_name"));
				holder.carNumber = (TextView_Login) convertView.findViewById(ResourceLookup.getResourceId("R.id.driver_nearby_item_carnum"));
				holder.dis = (TextView_Login) convertView.findViewById(ResourceLookup.getResourceId("R.id.driver_nearby_dis"));
				holder.rightPhoneIcon = (SpotliveImageView) convertView.findViewById(ResourceLookup.getResourceId("R.id.driver_nearby_item_right_icon"));
				holder.rightPhoneIcon.setImageResource(ResourceLookup.getResourceId("R.drawable.wlsj_nearby_phone_icon"));
				holder.rightPhoneIcon.setLayoutParams(phoneIconP);
				holder.name.setTextColor(Color.BLACK);
				holder.dis.setTextColor(Color.GRAY);
				convertView.setPadding(listViewPad, listViewPad, listViewPad, listViewPad);
				convertView.setBackgroundResource(ResourceLookup.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final WLSJ_DriverNearBy driver = (WLSJ_DriverNearBy) drivers.get(position);
			String name = driver.user.getCarType();
			String showName = driver.user.getShowName();
			String nameStr = "";
			// Joins display name and car type: "X" and "van" give "X(van)", "" and "van" give
			// "(van)", "X" and "" give "X", and two empty values give "". Both getters must return
			// non-null, as equals is called on each.
			if(showName.equals("")){
				if(!name.equals("")){
					nameStr = "("+ name +")";
				}else{
					nameStr = "";
				}
			}else{
				if(name.equals("")){
					nameStr = showName;
				}else{
					nameStr = showName +"(" + name+")";
				}
			}
			holder.name.setText(nameStr);
			LatLng currentLatLng = getCurrentLatLng();
			LatLng driverLatLng = new LatLng(driver.lat, driver.lon);
			// Distance from the current position to the driver's lat/lon as returned by
			// diskmBetween2Points, shown with the label "Distance" and a km suffix.
			holder.dis.setText("距离 : "+MapDistanceTools.diskmBetween2Points(currentLatLng, driverLatLng)+"km");
			holder.dis.setVisibility(View.VISIBLE);
			String carNumber = driver.user.getCarNumber();
			// Null, empty or the literal text "null" all show as "none yet".
			if(carNumber==null||carNumber.equals("")||carNumber.equals("null")){
				carNumber = "暂无";
			}
			holder.carNumber.setText("车牌号 : "+carNumber);
			driver.user.showPersonImg(holder.icon, false, false);
		
			// Listeners are reattached on each bind, so a recycled row acts on the driver it now
			// shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(driver!=null&& driver.user!=null){
						// The driver's space reads the driver from its static fields, set before it
						// opens.
						PersonalSpaceModule.forumId = ForumTools.appForumId;
						PersonalSpaceModule.currentInfo = driver.user;
						PersonalSpaceModule.relatedUsers = null;
						MousekeTools.displayNextUi(null, null, 10112, "", null, SpotLiveEngine.userInfo, context);
					}
				}
			});
			
			holder.rightPhoneIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The driver's phone number goes to the call dialog as it is.
					String userNumber = driver.user.getTelNumber();
					AyDialog.showCallPhoneDialog(context, userNumber);
				}
			});
			return convertView;
		}
		
	}
	
	class ViewHolder {
		SpotliveImageView icon , rightPhoneIcon;
		TextView_Login name ,carNumber,dis;
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// An empty list forces a reload on every resume.
		if(drivers!=null&&drivers.size()==0){
			refresh = true;
		}
		if (!DalratorLoginAdapter.hasLogin()) {
			// When the user is not logged in and needLogin reports true, the load is skipped;
			// loginSuccess loads instead.
			boolean needLogin = DalratorLoginAdapter.needLogin(transaction, this, mustLogin);
			if (needLogin) {
				refresh = false;
			}
		}
		if(refresh){
			getDriversNearBy(false);
			refresh = false;
		}
		
	}
	
	final void checkHasDriver(){
		// Shows the "No car owners nearby" view set in setAndStart when the list is empty.
		if(drivers!=null&&drivers.size()==0){
			showNodataLayout();
		}else{
			hideNodataLayout();
		}
	}
	@Override
	public void updateList() {
		super.updateList();
		// Hides the empty view whatever the list holds.
		hideNodataLayout();
	}
	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// Loads after login whatever the refresh flag holds.
		getDriversNearBy(false);
	}
}
