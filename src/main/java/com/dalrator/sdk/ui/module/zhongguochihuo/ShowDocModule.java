/*
 * Reads a DOCX file bundled in the app assets and shows its text in a padded TextView. setAndStart
 * takes the file name from a JSON string carried by the module's Transmit object, shows that name
 * in a dialog, then builds the view. readDOCX copies the asset to external storage and opens the
 * copy as a zip. It then pull-parses word/document.xml and collects the text of each element named
 * t.
 */
package com.dalrator.sdk.ui.module.zhongguochihuo;

import android.content.Context;
import android.util.Xml;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.Transmit;
import com.dalrator.sdk.tools.FileUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowDocModule extends SpotliveModule {

	public ShowDocModule(Context context) {
		super(context);
	}

	/**
	 * JSON key whose value in the Transmit payload gives the asset file name.
	 */
	public final static String docName_key = "docName_key";
	private String docName;

	private void displayDocUi() {
		TextView textView = new TextView(context);
		// Screen width over 80 with integer division, so a 1080-pixel screen gives 13.
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		textView.setPadding(pad, pad, pad, pad);
		showSlidelayout();
		hasSlideCurrentLayout.addView(textView, params);
		// Without a name no file is read and the TextView stays empty.
		String bookText = null == docName ? null : readDOCX(docName);
		if (null != bookText)
			textView.setText(bookText);
	}

	public String readDOCX(String docName) {
		ZipFile docxFile = null;
		String bookContent = "";
		try {
			InputStream docName2Input = context.getAssets().open(docName);
			FileUtil fileUtil = new FileUtil();
			// The asset is written out as a file first because ZipFile takes a File, not a stream.
			File file = fileUtil.write2SDFromInput(fileUtil.getSDPATH(),
					docName, docName2Input);
			docxFile = new ZipFile(file);
			ZipEntry document = docxFile.getEntry("word/document.xml");
			InputStream inputStream = docxFile.getInputStream(document);
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inputStream, "utf-8");
			for (int event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser
					.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// nextText reads the element's text and moves to its end tag, and each piece
					// is followed by a newline, so pieces "Hello" and "World" give
					// "Hello\nWorld\n".
					if ("t".equalsIgnoreCase(xmlParser.getName())) {
						String bookContentTemp = xmlParser.nextText();
						bookContent += bookContentTemp + "\n";
					}
					break;
				}
			}
			// The extracted copy is deleted once parsing has completed.
			MousekeTools.deleteFile(file);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// After a caught exception, the text gathered so far is returned, and it may be empty.
		return null == bookContent ? "解析文件出现问题" : bookContent;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		Transmit object = (Transmit) getObject();
		if (null != object) {
			// Malformed JSON is logged, and docName stays null.
			try {
				JSONObject json = new JSONObject(object.jsonString);
				if (json.has(docName_key)) {
					docName = json.getString(docName_key);
					AyDialog.showSimpleMsgOnlyOk(context, docName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		displayDocUi();
	}

}
