package devTools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.biz.dataManagement.BizInfo;
import com.global.ShortCut;
import com.paptap.R;

/**
 * Home-screen shortcuts for installed businesses. A shortcut opens com.global.ShortCut with the
 * business's id in the extra "biz_id"; its icon is the business icon cached under icon/<biz_id>.
 */
public class appShortcuts {

    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private final Activity activity;

    public appShortcuts(Activity activity) {
        this.activity = activity;
    }

    /**
     * For the business just installed: its icon is the one set in BizInfo.
     */
    public void saveShortcut(String name, String bizId) {
        saveShortcut(name, bizId, BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon());
    }

    public void saveShortcut(String name, String bizId, String iconFileName) {
        Intent add = new Intent(INSTALL_SHORTCUT);
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent(bizId));
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        Bitmap icon = iconFileName == null ? null
                : new myImageLoader(activity).getBitmapFromFolder(iconFileName, String.format("icon/%s", bizId), 96, 96);
        if (icon != null)
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        else
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
        // a second install of the same business does not add a second icon
        add.putExtra("duplicate", false);
        activity.sendBroadcast(add);
    }

    /**
     * Removes the shortcut saveShortcut made: the launcher matches the same name and intent.
     */
    public void deleteShortcut(String name, String bizId) {
        Intent remove = new Intent(UNINSTALL_SHORTCUT);
        remove.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent(bizId));
        remove.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        activity.sendBroadcast(remove);
    }

    private Intent shortcutIntent(String bizId) {
        Intent i = new Intent(activity.getApplicationContext(), ShortCut.class);
        i.setAction(Intent.ACTION_MAIN);
        i.putExtra("biz_id", bizId);
        return i;
    }
}
