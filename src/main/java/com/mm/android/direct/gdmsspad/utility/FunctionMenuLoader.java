/*
 * Builds the function menu from the raw XML resource menu_listitems and seeds app-wide
 * configuration. load parses with Android's SAX helpers: per-child listeners fill one shared map,
 * and the item-end listener copies that map into the result when the item's id is in the edition's
 * list from UIUtility.getWindowSplitModes. initSdk writes fixed settings, an empty device list and
 * a default favourite group into the AppConfig singleton. UIUtility.initAppSettings calls initSdk
 * before copying those values into BussConfig.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.content.Context;
import android.content.res.Resources;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.data.ChannelGroup;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionMenuLoader {
	private static AppConfig appConfig = null;
	private static List<DeviceInfo> devices = null;
	private static DeviceInfo device = null;
	private static ChannelGroup channelGroup = null;
	private static String[] menuIds = null;

	/**
	 * 解析功能菜单配置文件
	 * 
	 * @param context
	 * @return
	 */
	public static List<Map<String, Object>> load(final Context context) {
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		// One map is reused for every item and never cleared, so an item missing a child keeps the
		// previous item's value for that key.
		final Map<String, Object> item = new HashMap<String, Object>();

		// 根据应用版本加载对应版本ID
		final String[] ids = UIUtility.getWindowSplitModes(context);

		RootElement root = new RootElement("items");
		Element itemElement = root.getChild("item");

		itemElement.setEndElementListener(new EndElementListener() {
			public void end() {
				boolean isExists = false;
				if (ids != null) {
					for (int i = 0, idslength = ids.length; i < idslength; i++) {
						// The id was stored as an Integer, so its string form is compared with the
						// allowed ids; an item with no id ever set fails here with a null pointer.
						if (ids[i].equals(item.get("id").toString())) {
							isExists = true;
							break;
						}
					}
				} else {
					isExists = true;
				}

				if (isExists) {
					// A copy is added because the next item overwrites the shared map.
					items.add(new HashMap<String, Object>(item));
				}
			}
		});

		itemElement.getChild("image").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						Resources resources = context.getResources();
						// No default type is passed, so the text must carry the type as well, as
						// in type/entry; an unknown name gives 0.
						int imageId = resources.getIdentifier(body, null,
								context.getPackageName());
						item.put("image", imageId);
					}
				});

		itemElement.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						Resources resources = context.getResources();
						int titleId = resources.getIdentifier(body, null,
								context.getPackageName());
						// A title that does not resolve gives id 0, and getString then throws,
						// which aborts the whole load.
						String titleStr = context.getString(titleId);
						item.put("title", titleStr);
					}
				});

		itemElement.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						item.put("id",
								Integer.parseInt(body));
					}
				});

		try {
			Xml.parse(context.getResources().openRawResource(
					R.raw.menu_listitems), Xml.Encoding.UTF_8,
					root.getContentHandler());
			return items;
		} catch (Exception e) {
			// Parse and resource errors are rethrown unchecked, so callers get either the full
			// list or an exception.
			throw new RuntimeException(e);
		}
	}

	public static void initSdk(Context context) {
		appConfig = AppConfig.getInstance();
		// The list is handed to AppConfig by reference, and initAppSettings later passes the same
		// list to BussConfig.
		devices = new ArrayList<DeviceInfo>();
		appConfig.setDevices(devices);
		appConfig.setPushType("none");
		appConfig.setEnableAlerts("true");
		appConfig.setAppId("YOUR_SENDER_ID");
		appConfig.setApiKey("YOUR_API_KEY");
		appConfig.setPlatform("PSI10");
		appConfig.setTrackingEnabled("true");
		appConfig.setSslEnabled("true");
		appConfig.setAutoLogin("false");
		appConfig.setGuestMode("false");
		appConfig.setCloudEnabled("true");
		// 版本类型在编译时已固定
		if("Lite".equals("Plus")){
			appConfig.setCloudKey("YOUR_LITE_CLOUD_KEY");
		} else if("Plus".equals("Plus")){
			appConfig.setCloudKey("YOUR_PLUS_CLOUD_KEY");
		}
		channelGroup = new ChannelGroup();
		channelGroup.setName(context.getResources().getString(R.string.default_favorite));
		channelGroup.setType(0);
		appConfig.setCallback(channelGroup);
	}

}
