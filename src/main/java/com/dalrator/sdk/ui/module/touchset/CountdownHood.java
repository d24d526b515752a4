/*
 * Shows an image with a live countdown to an end time read from the item's option7 JSON. getView
 * inflates and caches the layout. initView then loads the first item under this item's id, parses
 * the countdown settings, sizes the image to the screen width, places the time text by fractional
 * coordinates and starts a one-second timer. Each tick posts message 1 to the handler, which
 * redraws the text through getTimingString. Once the end is reached the end alert is shown, and
 * the timer is cleared and removed from the shared ThemeTouchSetModule.touchSetTimers list.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CountdownHood extends TouchParent implements TouchSetItemInterface
{
	
	
	/**
	 * Colour for every span of the countdown text; replaced by countdownColor from option7 when
	 * present.
	 */
	private int countDownColor = Palette.white;
	Item currentItem;
	private SpotliveImageView img;
	private RelativeLayout mainLayout;
	private TextView time;
	private String countdownEnd = "1970-01-01 00:00:00";
	private String countdownEndAlert = "活动结束";
	/**
	 * Fractions of the image width and height at which the time text is placed; both default to 0,
	 * the top-left corner.
	 */
	private double coordinatePoint_x = 0;
	private double coordinatePoint_y = 0;
	/**
	 * Parsed from countdownEnd; left at 0 when option7 has none, which makes the first tick show
	 * the end alert.
	 */
	private long countDownEndTime = 0;
	
	private TouchSetTimer setTimer;
	
	/**
	 * Built on the thread that creates the hood, so timer ticks from the Timer thread are handed
	 * to that thread before the TextView is touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				updateTime();
				break;
			}
		};
	};
	
	public CountdownHood(Context context)
	{
		super(context);
		// The shared list is created on demand so startTimer can always register into it.
		if(ThemeTouchSetModule.touchSetTimers == null)
			ThemeTouchSetModule.touchSetTimers = new ArrayList<TouchSetTimer>();
	}
	
	/**
	 * Splits the remaining seconds into zero-padded days, hours, minutes and seconds; e.g. 90061 s
	 * left gives 1 day, 3661 % 86400 / 3600 = 1 hour, 1 minute and 1 second, so "还剩01天01:01:01".
	 * Days of 100 or more print three digits.
	 */
	private SpannableStringBuilder getTimingString(long endTime) { // endTime in seconds
		SpannableStringBuilder sb1;
		long currentTime = System.currentTimeMillis() / 1000;
		long differ = endTime - currentTime;
		if (differ <= 0) {
			sb1 = new SpannableStringBuilder(countdownEndAlert);
			ForegroundColorSpan span = new ForegroundColorSpan(countDownColor);
			sb1.setSpan(span, 0, countdownEndAlert.length(),
			        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Stopping here means the alert is drawn and the timer ends itself on the first tick
			// that reaches zero.
			stopTimer();
		} else {
			int day = (int) (differ / 86400);
			String days = "还剩";
			if (day < 10)
				days = days + "0";
			days = days + day;
			int hour = (int) (differ % 86400 / 3600);
			String hours = "";
			if (hour < 10)
				hours = hours + "0";
			hours = hours + hour;
			int menite = (int) (differ % 3600 / 60);
			String minites = "";
			if (menite < 10)
				minites = minites + "0";
			minites = minites + menite;
			int sec = (int) (differ % 60);
			String secs = "";
			if (sec < 10)
				secs = secs + "0";
			secs = secs + sec;
			String content = days + "天" + hours + ":" + minites + ":" + secs;
			sb1 = new SpannableStringBuilder(content);
			ForegroundColorSpan span = new ForegroundColorSpan(countDownColor);
			sb1.setSpan(span, 0, days.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ForegroundColorSpan span2 = new ForegroundColorSpan(countDownColor);
			// days.length() is the index of the single 天 character, so this span covers just that
			// character and the next span covers the clock part.
			sb1.setSpan(span2, days.length() , days.length() + 1,
			        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ForegroundColorSpan span3 = new ForegroundColorSpan(countDownColor);
			sb1.setSpan(span3, days.length() + 1, content.length(),
			        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return sb1;
	}
	
	/**
	 * Nested values are read with getString and parsed again, so they are accepted either as JSON
	 * objects or as JSON text. Any failure is caught; fields already set keep their new values and
	 * the rest keep their defaults.
	 */
	private void initCountDownInfo(Item currentItem2)
	{
		String option7 = currentItem2.getOption7();
		AyLog.d("秒杀专场", "options7Str => " + option7);
		try {
			JSONObject jsonObject = new JSONObject(option7);
			if(jsonObject.has("countdown"))
			{
				JSONObject countDown = new JSONObject(jsonObject.getString("countdown"));
				if(countDown.has("countdownEndAlert"))
					countdownEndAlert = countDown.getString("countdownEndAlert");
				if(countDown.has("coordinatePoint"))
				{
					JSONObject coordinatePoint = new JSONObject(countDown.getString("coordinatePoint"));
					if(coordinatePoint.has("x"))
						coordinatePoint_x = coordinatePoint.getDouble("x");
					if(coordinatePoint.has("y"))
						coordinatePoint_y = coordinatePoint.getDouble("y");
				}
				if(countDown.has("countdownColor"))
				{
					JSONObject countdownColor = new JSONObject(countDown.getString("countdownColor"));
					int r = 0;
					if(countdownColor.has("r"))
						r = countdownColor.getInt("r");
					int g = 0;
					if(countdownColor.has("g"))
						g = countdownColor.getInt("g");
					int b = 0;
					if(countdownColor.has("b"))
						b = countdownColor.getInt("b");
					// A missing r, g or b channel counts as 0, e.g. {"r":255} gives pure red.
					countDownColor = Color.rgb(r, g, b);
				}
				if(countDown.has("countdownEnd"))
				{
					countdownEnd = countDown.getString("countdownEnd");
					countDownEndTime = MousekeTools.getTime_long(countdownEnd);
					AyLog.d("秒杀专场", "countdownEnd => " + countdownEnd);
					AyLog.d("秒杀专场", "countDownEndTime => " + countDownEndTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public int getChildHeight() {
		return height_warp;
	}
	
	@Override
    public View getView(Item item) {
		this.item = item;
		if(mainLayout == null)
		{
			mainLayout = (RelativeLayout) View.inflate(mContext,
			        A.Y("R.layout.hood_countdown"), null);
			mainLayout.setPadding(0, pad_total_layout, 0, pad_total_layout);
			img = (SpotliveImageView) mainLayout.findViewById(A
			        .Y("R.id.countdown_img"));
			time = (TextView) mainLayout.findViewById(A
			        .Y("R.id.countdown_time"));
		}
		return mainLayout;
	}
	
	@Override
    public void initView() {
		// Only the first item found under this item's id is shown; with none, nothing is drawn and
		// no timer starts.
		List<Item> currentItems = MousekeTools.getAllItems(item.getItemId());
		if(currentItems != null && currentItems.size() > 0)
			currentItem = currentItems.get(0);
		if(currentItem != null)
		{
			initCountDownInfo(currentItem);
			int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
			// The image fills the screen width with its height scaled for that width, and that
			// height also places the time text.
			int realHight = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(screenWidth , currentItem).getHeight();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, realHight);
			img.setLayoutParams(layoutParams);
			currentItem.showImg(img, "slide", item);
			
			// Example: x 0.5 on a 1080-pixel-wide screen gives a left padding of 540.
			int left = (int) (coordinatePoint_x * screenWidth);
			int top = (int) (coordinatePoint_y * realHight);
			time.setPadding(left, top, 0, 0);
			
			startTimer();
			
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
                public void onClick(View arg0) {
					currentItem.displayNextModule(mContext);
					
				}
			});
		}
	}

	private void startTimer()
	{
		setTimer = new TouchSetTimer();
		// The timer is registered so the module can clear it. stopTimer removes this hood's own
		// timer from the shared list.
		ThemeTouchSetModule.touchSetTimers.add(setTimer);
		setTimer.timer = new Timer();
		setTimer.timerTask = new TimerTask() {
			
			@Override
            public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first tick runs at once and then every 1000 ms, so the text is filled immediately.
		setTimer.timer.schedule(setTimer.timerTask, 0, 1000);
	}

	private void stopTimer()
	{
		int index = ThemeTouchSetModule.touchSetTimers.indexOf(setTimer);
		// If setTimer is no longer in the shared list, the method returns without clearing
		// anything.
		if(index < 0)
			return;
		TouchSetTimer touchSetTimer = (TouchSetTimer) ThemeTouchSetModule.touchSetTimers.get(index);
		touchSetTimer.clear();
		ThemeTouchSetModule.touchSetTimers.remove(index);
	}
	
	final
	void updateTime() {
		SpannableStringBuilder time2 = getTimingString(countDownEndTime);
		time.setText(time2);
	}
}
