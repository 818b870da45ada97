/*
 * Thin static wrappers that forward to Android platform calls on Canvas, ConnectivityManager,
 * Drawable, Context, TextPaint, ActionMode, AppOpsManager, Activity, RippleDrawable and View, so
 * callers reach them through one class. Only queryProcessTextActivities adds logic of its own: it
 * filters text-processing activities by package, export flag and permission. HELPER is one
 * PlatformHelper created when the class loads and shared by every user of this class.
 */
package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextPaint;
import android.view.ActionMode;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ApiCompat {
  public static final PlatformHelper HELPER = new PlatformHelper();

  public static void drawText(Canvas canvas, CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
    canvas.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
  }

  /**
   * Unlike drawText, this overload takes an index and a count, which are lengths, and gives the
   * context as an index and a count too, not as start and end positions.
   */
  public static void drawClusteredText(Canvas canvas, char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
    canvas.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
  }

  public static final Network getActiveNetwork(ConnectivityManager manager) {
    // getClass() throws NullPointerException right here when manager is null, before any platform
    // call.
    manager.getClass();
    return manager.getActiveNetwork();
  }

  public static int getLayoutDirection(Drawable drawable) {
    return drawable.getLayoutDirection();
  }

  /**
   * The service comes back as Object, so callers must cast it to AppOpsManager.
   */
  public static Object getAppOpsManager(Context context) {
    return context.getSystemService(AppOpsManager.class);
  }

  public static Object getSystemService(Context context, Class serviceClass) {
    return context.getSystemService(serviceClass);
  }

  public static String getSystemServiceName(Context context, Class serviceClass) {
    return context.getSystemServiceName(serviceClass);
  }

  public static boolean hasGlyph(TextPaint tp, String s) {
    return tp.hasGlyph(s);
  }

  public static void invalidateContentRect(ActionMode actionMode) {
    actionMode.invalidateContentRect();
  }

  /**
   * The NoThrow variant reports a denied operation through the returned mode instead of throwing a
   * SecurityException.
   */
  public static int noteProxyOpNoThrow(AppOpsManager appOpsManager, String op, String proxiedPackageName) {
    return appOpsManager.noteProxyOpNoThrow(op, proxiedPackageName);
  }

  public static String permissionToOp(String permission) {
    return AppOpsManager.permissionToOp(permission);
  }

  /** Lists PROCESS_TEXT activities that are this app's own or exported and allowed to be started. */
  public static final ArrayList queryProcessTextActivities(Context context) {
    // Asks for activities that handle ACTION_PROCESS_TEXT on plain text, with no query flags.
    List<ResolveInfo> resolveInfos = context.getPackageManager()
        .queryIntentActivities(new Intent().setAction("android.intent.action.PROCESS_TEXT")
            .setType("text/plain"), 0);
    ArrayList list = new ArrayList<>(resolveInfos.size());
    int size = resolveInfos.size();
    for (int i = 0; i < size; i++) {
      ResolveInfo info = resolveInfos.get(i);
      // Entries from this app's own package are kept without the export or permission checks.
      if (!context.getPackageName().equals(info.activityInfo.packageName)) {
        ActivityInfo activityInfo = info.activityInfo;
        if (!activityInfo.exported) {
          continue;
        }
        String permission = activityInfo.permission;
        // 0 is PERMISSION_GRANTED, so an activity guarded by a permission this app has not been
        // granted is skipped, and one with no permission passes.
        if (permission != null && context.checkSelfPermission(permission) != 0) {
          continue;
        }
      }
      list.add(info);
    }
    return list;
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }

  public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
    return drawable.setLayoutDirection(layoutDirection);
  }

  public static void setRadius(RippleDrawable rippleDrawable, int radius) {
    rippleDrawable.setRadius(radius);
  }

  public static ActionMode startActionMode(View view, ActionModeCallback2 actionModeCallback2) {
    // Type 1 is ActionMode.TYPE_FLOATING, so a floating action mode is requested.
    return view.startActionMode(actionModeCallback2, 1);
  }
}
