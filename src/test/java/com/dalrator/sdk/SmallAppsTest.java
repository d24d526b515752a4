package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.zhongguochihuo.BusinessCardModule;

import org.junit.Test;

import java.util.List;

public class SmallAppsTest extends AppTestBase {

	static final String CHIHUO = "ZHONGGUOCHIHUO_SECRET_KEY";

	@Test
	public void theBusinessCardShowsItsFirstDescriptionItem() throws Exception {
		SpotliveModule card = LoginTest.openTab(this, CHIHUO, "名片");
		assertTrue(card instanceof BusinessCardModule);
		waitFor(() -> shadowOf(BoothsTest.first(card, WebView.class)).getLastLoadDataWithBaseURL() != null);
		String shown = shadowOf(BoothsTest.first(card, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("百年老店，地道杭帮菜。"));
	}

	@Test
	public void theWordPageShowsEachRunOfTheDocumentOnALine() throws Exception {
		SpotliveModule page = LoginTest.openTab(this, CHIHUO, "会员须知");
		assertEquals("member_notice.docx", LoginTest.dialogMessage());
		List<String> shown = texts(page);
		assertTrue(shown.toString(), shown.contains("会员须知\n一、\n会员凭手机号登记。\n二、会员订餐享九折。\n"));
	}
}
