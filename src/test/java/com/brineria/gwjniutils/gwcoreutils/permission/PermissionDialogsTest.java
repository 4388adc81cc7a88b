package com.brineria.gwjniutils.gwcoreutils.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {
	static final Locale[] LOCALES = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, new Locale("zh", "HK")};
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> calls = new ArrayList<>();

	@After
	public void resetLocale() {
		Locale.setDefault(Locale.US);
	}

	/** Title and buttons of the latest dialog, then a click on the given button. */
	String click(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = shadowOf(dialog).getTitle() + "|" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "|" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	@Test
	public void rationaleDialogByLocaleResumesOrCancels() {
		Rationale rationale = new Rationale() {
			public void resume() { calls.add("resume"); }
			public void cancel() { calls.add("cancel"); }
		};
		List<String> texts = new ArrayList<>();
		for (Locale locale : LOCALES) {
			Locale.setDefault(locale);
			new RationaleDialog(activity, rationale).show();
			texts.add(click(DialogInterface.BUTTON_POSITIVE));
		}
		new RationaleDialog(activity, rationale).show();
		assertEquals(false, shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
		texts.add(click(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(List.of("应用需要获取权限|重新授权|取消", "應用需要獲取權限|重新授權|取消", "Permission denied|RESUME|CANCEL", "Permission denied|RESUME|CANCEL"), texts);
		assertEquals(List.of("resume", "resume", "resume", "cancel"), calls);
	}

	@Test
	public void settingDialogByLocaleExecutesOrCancels() {
		SettingService setting = new SettingService() {
			public void execute() { calls.add("execute"); }
			public void cancel() { calls.add("cancel"); }
		};
		List<String> texts = new ArrayList<>();
		for (Locale locale : LOCALES) {
			Locale.setDefault(locale);
			new SettingDialog(activity, setting).show();
			texts.add(click(DialogInterface.BUTTON_POSITIVE));
		}
		new SettingDialog(activity, setting).show();
		assertEquals(true, shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
		texts.add(click(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(List.of("应用需要获取权限|好，去设置|取消", "應用需要獲取權限|好，去設置|取消", "Permission denied|RESUME|CANCEL", "Permission denied|RESUME|CANCEL"), texts);
		assertEquals(List.of("execute", "execute", "execute", "cancel"), calls);
	}
}
