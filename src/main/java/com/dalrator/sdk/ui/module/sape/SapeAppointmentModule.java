/*
 * Shows an appointment form for the current product and turns it into an order followed by an
 * Alipay payment through Fiap. setAndStart builds the form and price label. The contact fields are
 * filled from the stored address by updateAddress, and the time field is set by
 * sendInitImageMessage. A submit tap is debounced and passes through checkInfo. appointment then
 * sends one order line, the contact list and a time option through SuyunSubmitTask. Its success
 * callback starts payment only when the reply carries an order number.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SapeAppointmentModule extends BaseProductDetailsModule implements GetUserInfoInterface
{

	/**
	 * These fields are assigned only by initMainLayout, so they stay null until setAndStart has
	 * run.
	 */
	private TextView money, name, phone, time, address;
	/**
	 * Holds exactly one SuyunSingleAddressInfo after initAddressList runs.
	 */
	private List addressList;
	/**
	 * Overwritten by every successful submit reply and read when payment starts.
	 */
	String orderNumber;
	String chooseTime = "";

	public SapeAppointmentModule(Context context)
	{
		super(context);
	}

	/**
	 * Runs only after checkInfo passed; returns at once when currentProduct is null. The outcome
	 * arrives later through the listener, not as a return value.
	 */
	final void appointment()
	{
		if (null != currentProduct)
		{
			// Rebuilds addressList on each submit so it holds only the current contact details.
			initAddressList();
			Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(currentProduct, null);
			// The quantity is fixed at one, so each appointment orders a single unit.
			goods.setGoodsNum(1.0f);
			List list = new ArrayList();
			list.add(goods);
			OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(list, addressList);
			orderSubmitItem.setOptions(makeSubmitOptionsJson());
			SuyunSubmitTask suyunSubmitTask = new SuyunSubmitTask(context, orderSubmitItem);
			suyunSubmitTask.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
			suyunSubmitTask.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener()
			{
				@Override
				public void onSuccess(String json, final double totleMoney)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(json);
						orderNumber = null;
						if (jsonObject.has("orderNumber"))
						{
							orderNumber = jsonObject.getString("orderNumber");
						}
						// orderNumber is reset for each reply, so a reply without "orderNumber"
						// starts no payment.
						if (orderNumber != null && !orderNumber.equals(""))
						{
							String alipayBody = currentProduct.getName();

							// Needs context to be an Activity, otherwise the cast throws
							// ClassCastException; the product name is used as the payment body.
							Fiap fiap = new Fiap((Activity) context, orderNumber, alipayBody, true);
							fiap.setAlipayListener(new Fiap.AlipayListener()
							{
								@Override
								public void onSuccess()
								{
									AyDialog.showSimpleMsgOnlyOk(context, "支付成功", new AyDialog.AyDialogListener()
									{
										@Override
										public void afterClick()
										{
											// Runs only after the user confirms the success
											// dialog.
											ActivityReference.release();
										}
									});
								}

								@Override
								public void onFailed()
								{
									AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
								}

								@Override
								public void onCancel()
								{
									AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
								}
							});
							// Charges the total returned by the submit reply, not the price shown
							// in the money field.
							fiap.android_pay(totleMoney);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed()
				{
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				}
			});
			suyunSubmitTask.execute();
		}
	}

	/**
	 * Checks contact, phone, time and address in that order and shows a message only for the first
	 * empty one. Because of trim, text made only of spaces counts as empty; true is returned only
	 * when all four have text.
	 */
	final boolean checkInfo()
	{
		if ("".equals(name.getText().toString().trim()))
		{
			AyDialog.showSimpleMsgOnlyOk(context, "请输入联系人");
		}
		else if ("".equals(phone.getText().toString().trim()))
		{
			AyDialog.showSimpleMsgOnlyOk(context, "请输入手机号");
		}
		else if ("".equals(time.getText().toString().trim()))
		{
			AyDialog.showSimpleMsgOnlyOk(context, "请选择预约时间");
		}
		else if ("".equals(address.getText().toString().trim()))
		{
			AyDialog.showSimpleMsgOnlyOk(context, "请输入上门地址");
		}
		else
		{
			return true;
		}
		return false;
	}

	private void editRightBtn2Address()
	{
		AyButton right = (AyButton) title_layout.findViewById(A.Y("R.id.title_right"));
		right.setVisibility(View.VISIBLE);
		right.setText("地址");
		right.setTranBgBtn(context);
		right.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Every tap handler here acts only when AvoidDoubleClick.clickAble() returns true.
				if (AvoidDoubleClick.clickAble())
				{
					AyAddress.showAddressUi(context);
				}
			}
		});
	}

	private void initAddressList()
	{
		// A new list is made on each call, so earlier submits leave no entries behind.
		addressList = new ArrayList();
		SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
		info.firstname = name.getText().toString().trim();
		info.phone = phone.getText().toString().trim();
		// Only firstname, phone and street are filled; the address text goes into street.
		info.street = address.getText().toString().trim();
		addressList.add(info);
	}

	private void initAppointMoney()
	{
		// Shows the ShoppingPeople.RMB prefix followed by the formatted sell price; with no
		// product the label keeps its layout text.
		if (null != currentProduct)
			money.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(currentProduct.getSellPrice()));
	}

	private void initMainLayout()
	{
		ScrollView layout = (ScrollView) View.inflate(context, A.Y("R.layout.sape_appointment"), null);
		// The form is added to currentLayout, so the field lookups below must follow this inflate.
		currentLayout.addView(layout, params);

		editRightBtn2Address();

		TextView nameTitle = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_name_title"));
		name = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_name"));
		TextView phoneTitle = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_phone_title"));
		phone = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_phone"));
		TextView timeTitle = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_time_title"));
		time = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_time"));
		TextView addressTitle = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_address_title"));
		address = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_address"));

		money = (TextView) findViewById(layout, A.Y("R.id.sape_appointment_money"));
		money.setTextColor(Palette.price);

		AyButton submit = (AyButton) findViewById(layout, A.Y("R.id.sape_appointment_submit"));
		submit.setSpecialBtnByTitleLayoutColor(context, Color.rgb(60, 102, 146), Palette.chosenRowFill, Palette.white);
		submit.setText("立即预约");
		// Validation runs before appointment, so an incomplete form never reaches the network.
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AvoidDoubleClick.clickAble())
				{
					if (checkInfo())
					{
						appointment();
					}

				}
			}
		});

		// Starts ChoosTimeActivity for a result with request code DazibaoModule.RESULT_Suyun_Time;
		// context must be a FragmentActivity.
		time.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AvoidDoubleClick.clickAble())
				{
					Intent intent = new Intent();
					intent.setClass(context, ChoosTimeActivity.class);
					((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Suyun_Time);
				}
			}
		});
		// A tap on the contact, phone or address field opens the address UI instead of editing in
		// place; the fields are refilled by updateAddress.
		name.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AvoidDoubleClick.clickAble())
				{
					AyAddress.showAddressUi(context);
				}
			}
		});
		phone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AvoidDoubleClick.clickAble())
				{
					AyAddress.showAddressUi(context);
				}
			}
		});
		address.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AvoidDoubleClick.clickAble())
				{
					AyAddress.showAddressUi(context);
				}
			}
		});
	}

	/**
	 * Returns a JSON object with one entry holding the time text. Any exception is swallowed, and
	 * the object is returned as far as it was built.
	 */
	private JSONObject makeSubmitOptionsJson()
	{
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject();
			jsonObject.put("预约时间", time.getText().toString());
		}
		catch (Exception e)
		{
		}
		return jsonObject;
	}

	/**
	 * Does nothing before initMainLayout has run, because name is still null then. When no address
	 * is stored, all three fields are cleared, so stale contact data is never kept.
	 */
	private void updateAddress()
	{
		if (null != name)
		{
			AddressInfo info = ShoppingPeople.shoppingPeople.getAddressInfoFromShared();
			if (null != info)
			{
				name.setText(info.username);
				phone.setText(info.phone);
				address.setText(info.address);
			}
			else
			{
				name.setText("");
				phone.setText("");
				address.setText("");
			}
		}
	}

	@Override
	public void afterGetUserInfo(String userInfo)
	{
		// The userInfo string is ignored; the fields are reloaded from the stored address.
		updateAddress();
	}

	@Override
	public void sendInitImageMessage(String data)
	{
		super.sendInitImageMessage(data);
		// Drop the seconds part of the chosen time
		chooseTime = data.substring(0, data.lastIndexOf(':'));
		time.setText(chooseTime);
	}

	@Override
	public void setAndStart(AyTransaction transaction)
	{
		// The transaction is stored before the login check, so it is kept even when
		// super.setAndStart is skipped.
		this.transaction = transaction;
		if (DalratorLoginAdapter.needLogin(transaction, null, true))
		{
			// A user who must log in gets the login UI and UserInfoModule.isLogining is set. The
			// base start is not called, but the form below is still built.
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		else
		{
			super.setAndStart(transaction);
		}
		setTitle("预约量体");

		initMainLayout();
		// Must follow initMainLayout, since the money field is created there.
		initAppointMoney();
	}

	@Override
	public void spotliveOnResume()
	{
		super.spotliveOnResume();
		// Each resume checks login again: logged-out users see the login UI, and logged-in users
		// get it hidden and the contact fields refreshed.
		if (!DalratorLoginAdapter.hasLogin())
		{
			showLoginUi();
		}
		else
		{
			hideLoginUi();
			updateAddress();
		}
	}

}
